/*
 * Submits the registration form as a callable action. Each call launches a coroutine on the given
 * scope, builds a JSON body from the form's state holders and posts it through Api.post. The
 * outcome goes back into shared state that the screen observes.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RegisterSubmitAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val phone: MutableState<String>,
    private val type: MutableState<String>,
    private val trainerId: MutableState<Int?>,
    private val success: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            // Set before the request so the button shows its spinner, and any earlier error is
            // cleared.
            loading.value = true
            error.value = null
            try {
                // Text fields are trimmed, but the password is sent exactly as typed; a null
                // trainerId is sent as 0.
                val body = JSONObject()
                    .put("first_name", firstName.value.trim())
                    .put("last_name", lastName.value.trim())
                    .put("email", email.value.trim())
                    .put("password", password.value)
                    .put("phone", phone.value.trim())
                    .put("account_type", type.value)
                    .put("trainer_id", trainerId.value ?: 0)
                val r = Api.post("auth_register", body)
                // Falls back to a fixed pending-approval message when the response has no message
                // key.
                success.value =
                    r.optString("message", "Contul așteaptă aprobarea unui superadmin.")
            } catch (e: Exception) {
                error.value = e.message
            }
            // Reached after either branch, so the spinner stops on success and on a caught
            // exception.
            loading.value = false
        }
    }
}
