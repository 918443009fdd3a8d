/*
 * Action that clears the shared muscle filter by setting its state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ClearMuscleFilter(private val muscleFilter: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        muscleFilter.value = null
    }
}
