package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Ascunde dialogul de confirmare a finalizarii.
 */
internal class ExecutionFinishConfirmDismiss(
    private val showFinishConfirm: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Writing false to the shared state hides the dialog on the next recomposition.
        showFinishConfirm.value = false
    }
}
