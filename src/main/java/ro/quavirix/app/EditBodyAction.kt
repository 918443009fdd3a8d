/*
 * A callable that puts this body measurement into the shared edit state when invoked.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class EditBodyAction(
    private val b: BodyMeasurement,
    private val editBody: MutableState<BodyMeasurement?>
) : () -> Unit {
    override fun invoke() {
        editBody.value = b
    }
}
