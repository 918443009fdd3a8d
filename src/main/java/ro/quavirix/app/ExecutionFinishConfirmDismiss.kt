package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Ascunde dialogul de confirmare a finalizarii.
 */
internal class ExecutionFinishConfirmDismiss(
    private val showFinishConfirmDelegate: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Writing false to the shared state hides the dialog on the next recomposition.
        showFinishConfirmDelegate.value = false
    }
}
