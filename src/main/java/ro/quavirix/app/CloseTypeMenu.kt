package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class CloseTypeMenu(private val typeMenu: MutableState<Boolean>) : Function0<Unit> {
    /**
     * Counterpart of OpenTypeMenu; it only clears the flag and never toggles it.
     */
    override fun invoke() {
        typeMenu.value = false
    }
}
