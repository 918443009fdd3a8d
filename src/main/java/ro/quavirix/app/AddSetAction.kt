/*
 * Click handler that asks the server, through Api.post to "free_add_set", to add a set to one
 * workout exercise, then reloads the session.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * If the post throws, the reload is skipped; an exception from either call puts its message into
 * actionError.
 */
internal class AddSetAction(private val scope: CoroutineScope, private val ex: SessionExercise, private val workoutId: MutableState<Int?>, private val session: MutableState<Session?>, private val sessionId: MutableState<Int?>, private val actionError: MutableState<String?>) : () -> Unit { override fun invoke() { scope.launch { try { Api.post("free_add_set", JSONObject().put("workout_exercise_id", ex.id)); loadSession(workoutId, session, sessionId) } catch (e: Exception) { actionError.value = e.message } } } }
