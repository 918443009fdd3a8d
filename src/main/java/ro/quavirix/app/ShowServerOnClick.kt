/*
 * Click callback that sets the shared showServer state to true and never resets it.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ShowServerOnClick(
    private val showServer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showServer.value = true
    }
}
