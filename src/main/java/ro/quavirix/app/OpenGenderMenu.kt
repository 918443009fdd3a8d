/*
 * Callback that shows the gender menu by setting its flag true.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class OpenGenderMenu(
    private val genderMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        genderMenu.value = true
    }
}
