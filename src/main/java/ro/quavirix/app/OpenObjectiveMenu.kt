/*
 * Callback that shows the objective menu by setting its flag true.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class OpenObjectiveMenu(
    private val objMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        objMenu.value = true
    }
}
