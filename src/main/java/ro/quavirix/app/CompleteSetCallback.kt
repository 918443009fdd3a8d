/*
 * Callback for one set that takes the entered reps and weight as strings and hands them to
 * completeSet, along with the screen's shared state.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * All holders are passed straight through, including busySet, the session holders and every
 * rest-timer holder, with the exercise's restSeconds; this class reads no state itself, so
 * completeSet alone decides how each is used.
 */
internal class CompleteSetCallback(private val scope: CoroutineScope, private val set: SetResult, private val ex: SessionExercise, private val busySet: MutableState<Int?>, private val actionError: MutableState<String?>, private val workoutId: MutableState<Int?>, private val session: MutableState<Session?>, private val sessionId: MutableState<Int?>, private val context: Context, private val restTotal: MutableState<Int>, private val restRemaining: MutableState<Int>, private val timerJob: MutableState<Job?>, private val restRunning: MutableState<Boolean>, private val pauseAccum: MutableState<Int>, private val restEndAt: MutableState<Long>) : (String, String) -> Unit { override fun invoke(reps: String, weight: String) { completeSet(scope, busySet, actionError, workoutId, session, sessionId, context, restTotal, restRemaining, timerJob, restRunning, pauseAccum, restEndAt, set, ex.restSeconds, reps, weight) } }
