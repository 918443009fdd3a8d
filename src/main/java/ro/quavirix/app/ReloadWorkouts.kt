/*
 * Delegates to TrainerWorkoutRepository.load, passing the shared workout list and error states
 * along.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal suspend fun reloadWorkouts(
    workouts: MutableState<List<Workout>>,
    error: MutableState<String?>,
) {
    TrainerWorkoutRepository.load(workouts = workouts, error = error)
}
