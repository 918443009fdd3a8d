/*
 * Reads the form's text states, turns them into a measurement payload and posts it from a
 * coroutine, reporting progress and errors through shared state. The input handlers fill those
 * states, and invoking this action reads them all at once. Edit and client keys are added only
 * when they apply. On success it runs onSaved and then onDismiss; on failure the form stays open
 * and shows the exception message.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Parses a numeric form field; blank or invalid input gives null.
private fun num(s: String): Double? = s.replace(',', '.').toDoubleOrNull()

class MeasurementSaveAction(
    private val scope: CoroutineScope,
    private val isEditB: Boolean,
    private val targetClientId: Int?,
    private val isEditW: Boolean,
    private val editWeight: WeightMeasurement?,
    private val editBody: BodyMeasurement?,
    private val onSaved: suspend () -> Unit,
    private val onDismiss: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val weight: MutableState<String>,
    private val bodyFat: MutableState<String>,
    private val chest: MutableState<String>,
    private val waist: MutableState<String>,
    private val hips: MutableState<String>,
    private val neck: MutableState<String>,
    private val leftArm: MutableState<String>,
    private val rightArm: MutableState<String>,
    private val leftThigh: MutableState<String>,
    private val rightThigh: MutableState<String>,
    private val date: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        launchSave()
    }

    // Starts the work in scope and returns at once, so the caller never waits for the request.
    internal fun launchSave() {
        scope.launch {
            saving.value = true
            // Clears the old error first, so a retry shows only its own failure.
            error.value = null
            try {
                // Blank or invalid fields give null, and org.json drops a key put with null, so
                // those fields are left out; for example "72,5" becomes 72.5.
                val body = JSONObject()
                    // Editing a body measurement sends no real weight
                    .put("weight", if (isEditB) 0.0 else num(weight.value))
                    .put("body_fat", num(bodyFat.value))
                    .put("chest", num(chest.value))
                    .put("waist", num(waist.value))
                    .put("hips", num(hips.value))
                    .put("neck", num(neck.value))
                    .put("left_arm", num(leftArm.value))
                    .put("right_arm", num(rightArm.value))
                    .put("left_thigh", num(leftThigh.value))
                    .put("right_thigh", num(rightThigh.value))
                    .put("measured_at", date.value)
                // Sends client_id only when a target client is given.
                targetClientId?.let { body.put("client_id", it) }
                // The !! relies on each edit flag coming with its matching record.
                if (isEditW) {
                    body.put("edit_id", editWeight!!.id)
                    body.put("type", "weight")
                }
                if (isEditB) {
                    body.put("edit_id", editBody!!.id)
                    body.put("type", "body")
                }
                // onSaved and onDismiss run only if this post does not throw.
                Api.post("my_measurements_add", body)
                onSaved()
                onDismiss()
            } catch (ex: Exception) {
                error.value = ex.message
            }
            // Runs after both success and a caught failure, so the form is enabled again.
            saving.value = false
        }
    }
}
