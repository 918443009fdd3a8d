/*
 * Clears the shared action error message by setting its state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ExecutionScreenClearError(
    private val actionError: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        actionError.value = null
    }
}
