/*
 * Closes the dialog by clearing the shared open flag, then runs the caller's onDone callback.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DuplicateDialogCloseAction(
    private val onDone: () -> Unit,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        open.value = false
        onDone()
    }
}
