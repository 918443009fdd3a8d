/*
 * A callable that resets the shared workout delete target to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ClearDeleteTargetAction(
    private val deleteTarget: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
