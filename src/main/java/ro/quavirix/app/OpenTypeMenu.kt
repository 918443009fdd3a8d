package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Click handler that only opens the account type menu.
 * The builder's per-row exercise type menu uses it as well.
 */
internal class OpenTypeMenu(private val typeMenu: MutableState<Boolean>) : () -> Unit {
    /**
     * Only opens the menu; calling it while the menu is open changes nothing.
     */
    override fun invoke() {
        typeMenu.value = true
    }
}
