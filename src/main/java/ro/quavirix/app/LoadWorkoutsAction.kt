/*
 * Suspending wrapper that hands both states straight to loadWorkouts.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal suspend fun loadWorkoutsAction(
    workouts: MutableState<List<Workout>>,
    error: MutableState<String?>,
) {
    loadWorkouts(workouts, error)
}
