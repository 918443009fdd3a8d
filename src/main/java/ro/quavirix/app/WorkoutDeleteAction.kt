/*
 * Callable that deletes one workout through the API inside a coroutine, then reloads the list.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class WorkoutDeleteAction(
    private val scope: CoroutineScope,
    private val w: Workout,
    private val workouts: MutableState<List<Workout>>,
    private val error: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val deleteTarget: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        // Work runs in the given scope, so invoke returns at once.
        scope.launch {
            try {
                // Only the workout id is sent; the reload runs only if this post does not throw.
                Api.post(
                    "workout_delete",
                    JSONObject()
                        .put("id", w.id)
                )
                reloadWorkouts(workouts, error)
            } catch (e: Exception) {
                // Failures land in actionError, kept apart from the error state the reload writes.
                actionError.value = e.message
            }
            // The confirmation closes whether or not the delete succeeded
            deleteTarget.value = null
        }
    }
}
