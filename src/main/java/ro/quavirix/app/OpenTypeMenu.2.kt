package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Click handler that only opens the account type menu.
 */
private class OpenTypeMenu(
    private val typeMenu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        typeMenu.value = true
    }
}
