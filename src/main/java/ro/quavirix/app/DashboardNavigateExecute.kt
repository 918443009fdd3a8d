/*
 * A callable that navigates to the execute route for a workout id; for example, id 7 gives
 * "execute/7".
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class DashboardNavigateExecute(private val nav: NavHostController) : (Int) -> Unit {
    override fun invoke(workoutId: Int) { nav.navigate("execute/$workoutId") }
}
