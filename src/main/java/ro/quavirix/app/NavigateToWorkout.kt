/*
 * When invoked, navigates to this workout's route; an id of 7 gives "workout/7".
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class NavigateToWorkout(
    private val nav: NavHostController,
    private val workout: Workout,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("workout/${workout.id}")
    }
}
