package ro.quavirix.app

import androidx.navigation.NavHostController

/** Execuție în modul antrenor, cu clientul antrenamentului. */
internal class CoachExecuteClick(private val nav: NavHostController, private val workout: Workout) : () -> Unit {
    override fun invoke() {
        // Unlike StartWorkoutClick, free workouts also take the execute route here.
        nav.navigate("execute/${workout.id}?coach=${workout.clientId}")
    }
}
