/*
 * Completes the session once the user confirms in the dialog. The dialog is hidden first, then a
 * coroutine posts completion, calls stopRest and marks the session finished. An exception from any
 * of those steps is stored in actionError and leaves finished unchanged.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FinishConfirmAction(
    private val scope: CoroutineScope,
    private val showFinishConfirm: MutableState<Boolean>,
    private val sessionState: MutableState<Session?>,
    private val coachClientId: Int?,
    private val context: Context,
    private val restTotal: MutableState<Int>,
    private val restRemaining: MutableState<Int>,
    private val timerJob: MutableState<Job?>,
    private val restRunning: MutableState<Boolean>,
    private val pauseAccum: MutableState<Int>,
    private val finished: MutableState<Boolean>,
    private val actionError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Hiding the dialog before launching means it closes even if the request later fails.
        showFinishConfirm.value = false; scope.launch {
            try {
                val obj = buildCoachJson(coachClientId) {
                    // With no current session, the id sent is 0.
                    val sid = sessionState.value?.id ?: 0
                    put("session_id", sid)
                }
                Api.post("session_complete", obj)
                // stopRest gets a fresh state wrapping the current id; unlike the click path,
                // summaryDuration is not set here.
                stopRest(
                    context,
                    scope,
                    restTotal,
                    restRemaining,
                    timerJob,
                    restRunning,
                    pauseAccum,
                    mutableStateOf(sessionState.value?.id),
                    true
                ); finished.value = true
            } catch (err: Exception) {
                actionError.value = err.message
            }
        }
    }
}
