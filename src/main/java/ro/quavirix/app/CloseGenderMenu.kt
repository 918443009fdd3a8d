/*
 * Callback that hides the gender menu by setting its flag false.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class CloseGenderMenu(
    private val genderMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        genderMenu.value = false
    }
}
