/*
 * Callable that resets the shared action error state to null on every invocation.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ProgressScreenClearActionError(
    private val actionError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        actionError.value = null
    }
}
