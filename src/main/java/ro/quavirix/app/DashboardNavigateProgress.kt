/*
 * A no-argument callable that navigates the given controller to the "progress" route.
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class DashboardNavigateProgress(private val nav: NavHostController) : () -> Unit {
    override fun invoke() { nav.navigate("progress") }
}
