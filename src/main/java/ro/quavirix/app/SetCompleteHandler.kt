/*
 * Completes one workout set. On each call it launches a coroutine that posts the actual reps and
 * weight, reloads the session and drops the set's pending inputs. If the exercise has a positive
 * rest and audio rest is on, it also starts a rest timer. The busy state holds the id of the set
 * in flight, and any failure goes into the action error.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class SetCompleteHandler(
    private val scope: CoroutineScope,
    private val set: SetResult,
    private val ex: SessionExercise,
    private val busy: MutableState<Int?>,
    private val actionError: MutableState<String?>,
    private val coachClientId: Int?,
    private val workoutId: Int,
    private val session: MutableState<Session?>,
    private val headerTitle: MutableState<String>,
    private val error: MutableState<String?>,
    private val inputs: MutableState<Map<Int, Pair<String, String>>>,
    private val context: Context,
    private val restTotal: MutableState<Int>,
    private val restRemaining: MutableState<Int>,
    private val timerJob: MutableState<Job?>,
    private val restRunning: MutableState<Boolean>,
    private val pauseAccum: MutableState<Int>,
    private val restEndAt: MutableState<Long>
) : ((Int?, Double?) -> Unit) {
    override operator fun invoke(reps: Int?, weight: Double?) {
        scope.launch {
            // Holds this set's id while the request runs, and is reset to null at the end whether
            // or not the request failed.
            busy.value = set.id
            actionError.value = null
            try {
                val obj = buildCoachJson(coachClientId) {
                    put("set_id", set.id)
                    put("actual_reps", reps)
                    put("actual_weight", weight)
                }
                Api.post("set_complete", obj)
                // Reloading after the post refreshes the session and header title. If the reload
                // fails, the catch skips input removal and the rest timer.
                loadSession(workoutId, coachClientId, session, headerTitle, error)
                // Removes only this set's input pair, which is keyed by set id.
                inputs.value = inputs.value - set.id
                if (ex.hasRest && (ex.restSeconds ?: 0) > 0) {
                    // A null rest counts as 0, so no timer starts. The session id is passed in a
                    // new state holder.
                    if (Auth.audioRestOn) startRest(scope, context, restTotal, restRemaining, timerJob, restRunning, pauseAccum, mutableStateOf(session.value?.id), restEndAt, (ex.restSeconds ?: 0))
                }
            } catch (e: Exception) {
                // Any exception from the post or the reload is shown as the action error.
                actionError.value = e.message
            }
            busy.value = null
        }
    }
}
