/*
 * Navigates to route workout/<id> for its captured workout when invoked.
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class OpenWorkout(
    private val nav: NavHostController,
    private val w: Workout,
) : () -> Unit { override fun invoke() { nav.navigate("workout/${w.id}") } }
