/*
 * Sends set completion, set undo and session completion requests from coroutines and writes the
 * outcome into shared Compose state. completeSet and uncompleteSet share busySet, which holds the
 * id of the set being sent, so only one set request runs at a time; both reload the session
 * afterwards. finish has its own finishing flag and sets finished only after the server accepts.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

// Completing and uncompleting a set and finishing the session.
fun completeSet(
    scope: CoroutineScope,
    busySet: MutableState<Int?>,
    actionError: MutableState<String?>,
    workoutId: MutableState<Int?>,
    session: MutableState<Session?>,
    sessionId: MutableState<Int?>,
    context: Context,
    restTotal: MutableState<Int>,
    restRemaining: MutableState<Int>,
    timerJob: MutableState<Job?>,
    restRunning: MutableState<Boolean>,
    pauseAccum: MutableState<Int>,
    restEndAt: MutableState<Long>,
    set: SetResult,
    restSeconds: Int?,
    repsText: String,
    weightText: String
) {
    // A tap while any set request is pending is ignored; busySet is cleared only after the
    // coroutine ends, on success or failure.
    if (busySet.value != null) return
    busySet.value = set.id
    actionError.value = null
    scope.launch {
        try {
            val body = JSONObject().put("set_id", set.id)
            val reps = repsText.toIntOrNull(); if (reps != null) body.put("actual_reps", reps)
            // A decimal comma is accepted, so "62,5" becomes 62.5; blank or unparsable reps or
            // weight are left out of the body.
            val w = weightText.replace(",", ".").toDoubleOrNull(); if (w != null) body.put("actual_weight", w)
            Api.post("set_complete", body)
            loadSession(workoutId, session, sessionId)
            // The rest timer starts only after the reload, and only when restSeconds is positive
            // and Auth.audioRestOn is true; null or 0 skips it.
            if (restSeconds != null && restSeconds > 0 && Auth.audioRestOn) startRest(scope, context, restTotal, restRemaining, timerJob, restRunning, pauseAccum, sessionId, restEndAt, restSeconds)
        } catch (e: Exception) { actionError.value = e.message }
        busySet.value = null
    }
}

fun uncompleteSet(
    scope: CoroutineScope,
    busySet: MutableState<Int?>,
    workoutId: MutableState<Int?>,
    session: MutableState<Session?>,
    sessionId: MutableState<Int?>,
    actionError: MutableState<String?>,
    set: SetResult,
) {
    if (busySet.value != null) return
    busySet.value = set.id
    scope.launch {
        try {
            val body = JSONObject().put("set_id", set.id)
            Api.post("set_uncomplete", body)
            loadSession(workoutId, session, sessionId)
        } catch (e: Exception) { actionError.value = e.message }
        busySet.value = null
    }
}

fun finish(
    scope: CoroutineScope,
    sessionId: MutableState<Int?>,
    finishing: MutableState<Boolean>,
    actionError: MutableState<String?>,
    showFinishConfirm: MutableState<Boolean>,
    finished: MutableState<Boolean>,
) {
    // Without a session id there is nothing to finish; the finally resets finishing so a failed
    // request can be retried.
    val sid = sessionId.value ?: return
    if (finishing.value) return
    finishing.value = true
    actionError.value = null
    scope.launch {
        try {
            val body = JSONObject().put("session_id", sid)
            Api.post("session_complete", body)
            showFinishConfirm.value = false
            finished.value = true
        } catch (e: Exception) {
            actionError.value = e.message
        } finally {
            finishing.value = false
        }
    }
}
