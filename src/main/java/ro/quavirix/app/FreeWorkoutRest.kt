/*
 * Runs a rest countdown for a workout, kept in Compose state, and loads the workout's session from
 * the API. startRest stops any running rest without a beep, sets an end time and launches a
 * coroutine that recomputes the remaining seconds from restEndAt every half second. When the count
 * reaches zero it calls stopRest with a beep. stopRest adds the elapsed rest to pauseAccum and
 * posts it as rest_log when a session id is set. adjustRest moves restEndAt so that the running
 * loop picks up the change.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal fun startRest(
    scope: CoroutineScope,
    ctx: Context,
    restTotal: MutableState<Int>,
    restRemaining: MutableState<Int>,
    timerJob: MutableState<Job?>,
    restRunning: MutableState<Boolean>,
    pauseAccum: MutableState<Int>,
    sessionId: MutableState<Int?>,
    restEndAt: MutableState<Long>,
    seconds: Int,
) {
    if (seconds <= 0) return
    // Stopping first cancels the old job and books its elapsed time before the new values
    // overwrite restTotal and restRemaining.
    stopRest(ctx, scope, restTotal, restRemaining, timerJob, restRunning, pauseAccum, sessionId, silent = true)
    restTotal.value = seconds
    restRemaining.value = seconds
    restRunning.value = true
    restEndAt.value = System.currentTimeMillis() + seconds * 1000L
    timerJob.value = scope.launch {
        while (true) {
            // Rounded up, so a 90 s rest shows 90 at once and ends when the full time is up.
            val secs = ((restEndAt.value - System.currentTimeMillis() + 999L) / 1000L).toInt().coerceAtLeast(0)
            restRemaining.value = secs
            if (secs <= 0) break
            delay(500)
        }
        stopRest(ctx, scope, restTotal, restRemaining, timerJob, restRunning, pauseAccum, sessionId, silent = false)
    }
}

internal fun stopRest(
    ctx: Context,
    scope: CoroutineScope,
    restTotal: MutableState<Int>,
    restRemaining: MutableState<Int>,
    timerJob: MutableState<Job?>,
    restRunning: MutableState<Boolean>,
    pauseAccum: MutableState<Int>,
    sessionId: MutableState<Int?>,
    silent: Boolean,
) {
    // This must run before the reset below zeroes both values; for example, a total of 90 with 30
    // remaining books 60 seconds.
    val elapsed = if (restTotal.value > 0) (restTotal.value - restRemaining.value.coerceAtLeast(0)).coerceAtLeast(0) else 0
    timerJob.value?.cancel()
    timerJob.value = null
    restRunning.value = false
    restRemaining.value = 0
    restTotal.value = 0
    if (!silent) Beep.play(ctx)
    if (elapsed > 0) {
        pauseAccum.value += elapsed
        val sid = sessionId.value
        if (sid != null) {
            scope.launch {
                try {
                    // A failed post is dropped, but the time has already been added to pauseAccum.
                    Api.post("rest_log", JSONObject().put("session_id", sid).put("seconds", elapsed))
                } catch (e: Exception) {
                }
            }
        }
    }
}

// adjust the running rest by +/-seconds (live rest correction); floors at 0
internal fun adjustRest(
    restRunning: MutableState<Boolean>,
    restRemaining: MutableState<Int>,
    restTotal: MutableState<Int>,
    restEndAt: MutableState<Long>,
    delta: Int,
) {
    if (!restRunning.value) return
    // For example, 10 remaining with a delta of -15 gives 0, so restEndAt becomes now and the
    // loop's next tick ends the rest with a beep.
    val next = (restRemaining.value + delta).coerceAtLeast(0)
    restRemaining.value = next
    // if user adds time past the total, extend the total
    if (next > restTotal.value) restTotal.value = next
    // The loop reads restEndAt on each tick, so this assignment is what actually changes the
    // countdown.
    restEndAt.value = System.currentTimeMillis() + next * 1000L
}

internal suspend fun loadSession(workoutId: MutableState<Int?>, session: MutableState<Session?>, sessionId: MutableState<Int?>) {
    val wid = workoutId.value ?: return
    val res = try {
        Api.get("session_get", mapOf("workout_id" to wid.toString()))
    } catch (e: Exception) {
        session.value = null
        return
    }
    try {
        val arr = res.optJSONArray("exercises") ?: JSONArray()
        session.value = Session(
            id = res.intOr("id") ?: 0,
            title = res.str("title"),
            exercises = arr.objs().map { SessionExercise.fromJson(it) },
        )
        // When the response has no id, sessionId becomes null while the session's id falls back to
        // 0.
        sessionId.value = res.intOr("id")
    } catch (e: Exception) {
        session.value = null
    }
}
