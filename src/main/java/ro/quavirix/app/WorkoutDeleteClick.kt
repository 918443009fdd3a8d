/*
 * Marks this workout as the pending delete target by writing it into shared state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class WorkoutDeleteClick(private val workout: Workout, private val deleteTargetState: MutableState<Workout?>) : () -> Unit {
    override fun invoke() {
        deleteTargetState.value = workout
    }
}
