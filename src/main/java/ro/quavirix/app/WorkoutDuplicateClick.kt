/*
 * Marks this workout as the pending duplicate target by writing it into shared state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class WorkoutDuplicateClick(private val workout: Workout, private val duplicateTargetState: MutableState<Workout?>) : () -> Unit {
    override fun invoke() {
        duplicateTargetState.value = workout
    }
}
