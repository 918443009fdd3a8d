/*
 * Click handler that forwards one set and the screen's shared state to uncompleteSet, together
 * with the coroutine scope it is given.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the complete path, it passes no reps, weight or rest-timer state, only the busy marker,
 * the session holders and the error slot.
 */
internal class UncompleteSetAction(private val scope: CoroutineScope, private val set: SetResult, private val busySet: MutableState<Int?>, private val workoutId: MutableState<Int?>, private val session: MutableState<Session?>, private val sessionId: MutableState<Int?>, private val actionError: MutableState<String?>) : () -> Unit { override fun invoke() { uncompleteSet(scope, busySet, workoutId, session, sessionId, actionError, set) } }
