/*
 * Wraps stopRest as a no-argument callback, passing the rest timer states plus a new state holding
 * the session id read at call time.
 */
package ro.quavirix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class StopRestAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val restTotal: MutableState<Int>,
    private val restRemaining: MutableState<Int>,
    private val timerJob: MutableState<Job?>,
    private val restRunning: MutableState<Boolean>,
    private val pauseAccum: MutableState<Int>,
    private val sessionState: MutableState<Session?>
) : () -> Unit {
    override fun invoke() {
        // The id is read on each invoke, so a session set after construction is used; with no
        // session, the wrapped id is null.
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
        )
    }
}
