/*
 * Click callback that navigates straight to the free_workout route.
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class FreeWorkoutClick(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("free_workout")
    }
}
