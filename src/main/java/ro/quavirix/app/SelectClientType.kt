/*
 * Menu callback that stores CLIENT as the account type, then closes the type dropdown.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SelectClientType(
    private val type: MutableState<String>,
    private val typeMenu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        type.value = "CLIENT"
        typeMenu.value = false
    }
}
