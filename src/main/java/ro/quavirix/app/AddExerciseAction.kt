/*
 * Wraps the add-exercise step as a no-argument function object, so it can be passed wherever a ()
 * -> Unit click handler is expected. It holds the coroutine scope and the screen's state holders:
 * picked exercise, busy flag, error text, workout and session ids, default type id, the sets,
 * reps, weight and rest text, and the session.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AddExerciseAction(
    private val scope: CoroutineScope,
    private val pickedState: MutableState<LibraryExercise?>,
    private val addingState: MutableState<Boolean>,
    private val actionErrorState: MutableState<String?>,
    private val workoutIdState: MutableState<Int?>,
    private val sessionIdState: MutableState<Int?>,
    private val defaultTypeIdState: MutableState<Int>,
    private val setsState: MutableState<String>,
    private val repsState: MutableState<String>,
    private val weightState: MutableState<String>,
    private val restState: MutableState<String>,
    private val sessionState: MutableState<Session?>,
) : () -> Unit {
    override fun invoke() {
        // State holders are passed rather than their values, so each call works with whatever they
        // contain at that moment.
        freeWorkoutScreenAddExercise(
            scope,
            pickedState,
            addingState,
            actionErrorState,
            workoutIdState,
            sessionIdState,
            defaultTypeIdState,
            setsState,
            repsState,
            weightState,
            restState,
            sessionState,
        )
    }
}
