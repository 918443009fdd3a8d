/*
 * Launches a coroutine that builds a JSON body from the form states and posts it through Api.post
 * as "profile_update". On success it hands any returned profile to Auth.applyProfile and calls
 * onDismiss. On failure the exception message goes into error.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

private class SaveProfileAction(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val phone: MutableState<String>,
    private val height: MutableState<String>,
    private val gender: MutableState<String>,
    private val objective: MutableState<String>,
    private val audioRest: MutableState<Boolean>,
    private val dob: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Set before the request and reset in finally, so saving stays true for the whole
            // call. Clearing error drops any message left from an earlier attempt.
            saving.value = true
            error.value = null
            try {
                // Names are trimmed. Height accepts a decimal comma, so "1,75" is sent as 1.75,
                // and blank or unparseable height is sent as 0.0.
                val body = JSONObject()
                    .put("first_name", firstName.value.trim())
                    .put("last_name", lastName.value.trim())
                    .put("phone", phone.value.trim())
                    .put("height", height.value.replace(',', '.').toDoubleOrNull() ?: 0.0)
                    .put("gender", gender.value)
                    .put("objective", objective.value)
                    .put("audio_rest", if (audioRest.value) 1 else 0)
                    .put("date_of_birth", dob.value.trim())
                val resp = Api.post("profile_update", body)
                resp.optJSONObject("profile")?.let { Auth.applyProfile(Profile(it)) }
                // Reached only after a successful post. A response with no "profile" object skips
                // applying but still dismisses.
                onDismiss()
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                saving.value = false
            }
        }
    }
}
