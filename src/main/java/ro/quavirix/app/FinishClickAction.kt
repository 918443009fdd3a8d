/*
 * Handles a finish click for a session. When every set is done, it reports completion to the
 * server straight away; otherwise it only opens the confirmation dialog. The completion path runs
 * in a coroutine on the given scope and writes its outcome into the shared Compose states.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FinishClickAction(
    private val session: Session,
    private val scope: CoroutineScope,
    private val coachClientId: Int?,
    private val summaryDuration: MutableState<Int?>,
    private val context: Context,
    private val restTotal: MutableState<Int>,
    private val restRemaining: MutableState<Int>,
    private val timerJob: MutableState<Job?>,
    private val restRunning: MutableState<Boolean>,
    private val pauseAccum: MutableState<Int>,
    private val sessionState: MutableState<Session?>,
    private val finished: MutableState<Boolean>,
    private val actionError: MutableState<String?>,
    private val showFinishConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // All sets done: complete right away; otherwise ask for confirmation first
        if (session.totalSets > 0 && session.completedSets == session.totalSets) {
            scope.launch {
                try {
                    // The id sent is taken from the session captured at construction, not from
                    // sessionState.
                    val obj = buildCoachJson(coachClientId) { put("session_id", session.id) }
                    Api.post("session_complete", obj)
                    // These steps run only if the post did not throw. stopRest gets a fresh state
                    // holding the current id, so its writes never reach sessionState.
                    summaryDuration.value = 0; stopRest(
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
                    // The message can be null, which clears any earlier error text; finished stays
                    // false.
                    actionError.value = err.message
                }
            }
        } else {
            ShowFinishConfirmAction(showFinishConfirm)()
        }
    }
}
