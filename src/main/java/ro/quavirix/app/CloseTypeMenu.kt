package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Dismiss handler; hides the type menu and keeps the chosen type.
 * It serves the account type menu and the builder's per-row exercise type menu.
 */
internal class CloseTypeMenu(private val typeMenu: MutableState<Boolean>) : () -> Unit {
    /**
     * Counterpart of OpenTypeMenu; it only clears the flag and never toggles it.
     */
    override fun invoke() {
        typeMenu.value = false
    }
}
