/*
 * Click callback that opens the workout/ route with this workout's id appended.
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class WorkoutOpenClick(private val nav: NavHostController, private val workout: Workout) : () -> Unit {
    override fun invoke() {
        nav.navigate("workout/${workout.id}")
    }
}
