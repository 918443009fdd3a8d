package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Dismiss handler; hides the type menu and keeps the chosen type.
 */
private class CloseTypeMenu(
    private val typeMenu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        typeMenu.value = false
    }
}
