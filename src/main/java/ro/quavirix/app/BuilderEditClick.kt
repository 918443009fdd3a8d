/*
 * Opens the builder to edit this workout, owned by its client, else the current profile, else 0.
 */
package ro.quavirix.app

import androidx.navigation.NavHostController

internal class BuilderEditClick(private val nav: NavHostController, private val workout: Workout) : () -> Unit {
    override fun invoke() {
        val owner = workout.clientId ?: Auth.clientProfileId ?: 0
        nav.navigate("builder?clientId=$owner&editId=${workout.id}")
    }
}
