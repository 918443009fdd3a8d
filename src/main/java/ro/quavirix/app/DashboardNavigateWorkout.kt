/*
 * A callable that builds the route from the workout's id, so a workout with id 3 opens
 * "workout/3".
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class DashboardNavigateWorkout(private val nav: NavHostController) : (Workout) -> Unit {
    override fun invoke(workout: Workout) { nav.navigate("workout/${workout.id}") }
}
