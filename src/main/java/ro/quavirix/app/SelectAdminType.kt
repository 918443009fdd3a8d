/*
 * Menu callback that stores ADMIN as the account type, then closes the type dropdown.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SelectAdminType(
    private val type: MutableState<String>,
    private val typeMenu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        type.value = "ADMIN"
        typeMenu.value = false
    }
}
