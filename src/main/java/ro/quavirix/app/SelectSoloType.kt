/*
 * Menu callback that stores SOLO as the account type, then closes the type dropdown.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SelectSoloType(
    private val type: MutableState<String>,
    private val typeMenu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        type.value = "SOLO"
        typeMenu.value = false
    }
}
