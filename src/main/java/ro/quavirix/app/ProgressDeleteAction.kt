/*
 * A callable that, in the given coroutine scope, posts a delete request for one measurement,
 * identified by id and type, and then reloads progress data.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Ștergerea, cu reîmprospătarea listei.
class ProgressDeleteAction(
    private val scope: CoroutineScope,
    private val id: Int,
    private val type: String,
    private val data: MutableState<ProgressData?>,
    private val error: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val deleteTarget: MutableState<Pair<Int, String>?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                Api.post("my_measurements_delete", JSONObject().put("id", id).put("type", type))
                // The reload only runs if the post returned without throwing.
                loadProgress(data, error)
            } catch (e: Exception) { actionError.value = e.message }
            // This line sits outside the try, so the delete target is cleared after both success
            // and failure.
            deleteTarget.value = null
        }
    }
}
