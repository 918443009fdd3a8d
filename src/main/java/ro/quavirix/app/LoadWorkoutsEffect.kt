package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Initial load of the trainer's workouts when the screen is shown
internal class LoadWorkoutsEffect(
    private val workouts: MutableState<List<Workout>>,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Uses the same reload as the delete action, so both fill the same states.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        reloadWorkouts(workouts, error)
    }
}
