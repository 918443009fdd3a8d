/*
 * Sets the shared timeMenu flag to true on each call; repeated calls leave it true.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class BuilderTimeMenuOpener(
    private val timeMenu: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        timeMenu.value = true
    }
}
