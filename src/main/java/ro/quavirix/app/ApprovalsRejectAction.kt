/*
 * Sends a reject decision for one pending user from a coroutine, then hands the pending list and
 * error states to loadApprovals.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ApprovalsRejectAction(
    private val scope: CoroutineScope,
    private val user: PendingUser,
    private val busy: MutableState<Int?>,
    private val pending: MutableState<List<PendingUser>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Marks this user's id as the one in progress until the request finishes, whether it
            // succeeds or fails.
            busy.value = user.id
            try {
                Api.post("approval_decide", JSONObject().put("user_id", user.id).put("do", "reject"))
                loadApprovals(pending, error)
            } catch (e: Exception) {
                // The list is left as it was, with the server's message above it.
                error.value = e.message
            }
            busy.value = null
        }
    }
}
