/*
 * Action that sets the shared muscle filter to the fixed group m captured at construction.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SelectMuscleFilter(private val m: String, private val muscleFilter: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        muscleFilter.value = m
    }
}
