/*
 * A callable that puts the held weight measurement into the shared edit state when invoked.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

// Mod editare.
class EditWeightAction(
    private val w: WeightMeasurement,
    private val editWeight: MutableState<WeightMeasurement?>
) : () -> Unit {
    override fun invoke() {
        editWeight.value = w
    }
}
