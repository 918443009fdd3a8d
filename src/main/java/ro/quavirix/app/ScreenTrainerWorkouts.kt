package ro.quavirix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
fun TrainerWorkoutsScreen(nav: NavHostController) {
}

/** Antrenamentele clienților antrenorului (workouts_list răspunde după rol). */
internal object TrainerWorkoutRepository {
    suspend fun load(workouts: MutableState<List<Workout>>, error: MutableState<String?>) {
        try {
            workouts.value = Api.getArrayRaw("workouts_list").objs().map { Workout.fromJson(it) }
            error.value = null
        } catch (e: Exception) {
            error.value = e.message
        }
    }
}
internal suspend fun loadWorkouts(workouts: MutableState<List<Workout>>, error: MutableState<String?>) = TrainerWorkoutRepository.load(workouts, error)
