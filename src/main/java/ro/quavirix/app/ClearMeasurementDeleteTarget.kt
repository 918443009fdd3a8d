/*
 * A no-argument callback that sets the shared Compose pair state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class ClearMeasurementDeleteTarget(private val deleteTarget: MutableState<Pair<Int, String>?>) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
