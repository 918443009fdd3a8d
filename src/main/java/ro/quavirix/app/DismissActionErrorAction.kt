/*
 * Callable that clears the shared action-error message by setting its state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DismissActionErrorAction(
    private val actionError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        actionError.value = null
    }
}
