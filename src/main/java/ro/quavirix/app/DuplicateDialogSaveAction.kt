/*
 * Sends a duplicate request for a workout in a coroutine, setting the shared saving and error
 * state around the call and closing the dialog only when the call succeeds.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class DuplicateDialogSaveAction(
    private val scope: CoroutineScope,
    private val workout: Workout,
    private val onDone: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val date: MutableState<String>,
    private val titleExtra: MutableState<String>,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            saving.value = true
            error.value = null
            try {
                // A null clientId is sent as 0, and the date and title are read from state when
                // the request is sent, not when this action is built.
                Api.post(
                    "workout_duplicate",
                    JSONObject()
                        .put("workout_id", workout.id)
                        .put("client_id", workout.clientId ?: 0)
                        .put("workout_date", date.value)
                        .put("title", titleExtra.value),
                )
                open.value = false
                onDone()
            } catch (e: Exception) {
                error.value = e.message
            }
            // Runs after both success and a caught exception, which stops the spinner and
            // re-enables the button.
            saving.value = false
        }
    }
}
