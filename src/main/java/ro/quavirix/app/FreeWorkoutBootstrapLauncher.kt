/*
 * Starts the free-workout screen's initial load by calling freeWorkoutScreenBootstrap with eight
 * state holders: loading, error, the exercise and type lists, the default type, workout id,
 * session and session id.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FreeWorkoutBootstrapLauncher(private val scope: CoroutineScope, private val loading: MutableState<Boolean>, private val error: MutableState<String?>, private val exercises: MutableState<List<LibraryExercise>>, private val types: MutableState<List<ExerciseType>>, private val defaultTypeId: MutableState<Int>, private val workoutId: MutableState<Int?>, private val session: MutableState<Session?>, private val sessionId: MutableState<Int?>) : () -> Unit {
    /**
     * Each invocation launches a separate coroutine in scope, so the load ends when that scope is
     * cancelled.
     */
    override fun invoke() { scope.launch { freeWorkoutScreenBootstrap(loading, error, exercises, types, defaultTypeId, workoutId, session, sessionId) } }
}
