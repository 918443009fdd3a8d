/*
 * Starts a workout: free workouts go to free_workout, others to execute/ plus the workout id.
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class StartWorkoutClick(private val nav: NavHostController, private val workout: Workout) : () -> Unit {
    override fun invoke() {
        nav.navigate(if (workout.isFree) "free_workout" else "execute/${workout.id}")
    }
}
