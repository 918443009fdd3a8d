/*
 * Click handler that sets the shared finish-confirmation flag to true each time it runs.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ShowFinishConfirmAction(
    private val showFinishConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFinishConfirmState.value = true
    }
}
