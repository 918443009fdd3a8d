/*
 * Posts a client's trimmed note from a coroutine, keeping the saving and error states in step so
 * callers can show progress and failure.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AddNoteSheetSaveAction(
    private val scope: CoroutineScope,
    private val clientId: Int,
    private val onSaved: suspend () -> Unit,
    private val onDismiss: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val content: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            saving.value = true
            error.value = null
            try {
                Api.post("client_add_note", JSONObject().put("client_id", clientId).put("content", content.value.trim()))
                onSaved()
                // Reached only if the post and the saved callback both return without throwing, so
                // a failed save leaves the sheet open.
                onDismiss()
            } catch (e: Exception) { error.value = e.message }
            saving.value = false
        }
    }
}
