/*
 * Deletes one workout on the server in a coroutine, removing it from the list on success or
 * storing the error message otherwise.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class DeleteWorkoutAction(
    private val scope: CoroutineScope,
    private val workout: Workout,
    private val workouts: MutableState<List<Workout>>,
    private val actionError: MutableState<String?>,
    private val deleteTarget: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                Api.post("workout_delete", JSONObject().put("id", workout.id))
                // Runs only after the post returns without throwing.
                workouts.value = workouts.value.filter { it.id != workout.id }
            } catch (e: Exception) {
                actionError.value = e.message
            }
            // Runs after success and after a caught failure alike.
            deleteTarget.value = null
        }
    }
}
