package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Loads the exercise catalogue, the exercise types and any active session.
private suspend fun freeWorkoutScreenBootstrap(
    loading: MutableState<Boolean>,
    actionError: MutableState<String?>,
    exercises: MutableState<List<LibraryExercise>>,
    exerciseTypes: MutableState<List<ExerciseType>>,
    defaultTypeId: MutableState<Int?>,
    workoutId: MutableState<Int?>,
    session: MutableState<Session?>,
    sessionId: MutableState<Int?>,
) {
    freeWorkoutScreenLambda11(loading, true)
    freeWorkoutScreenLambda14(actionError, null)
    try {
        val ex = Api.getArrayRaw("exercises_list")
        freeWorkoutScreenLambda23(
            exercises,
            ex.objs().map {
                LibraryExercise(
                    it.intOr("id") ?: 0,
                    it.str("name"),
                    it.str("muscle_group"),
                    it.str("instructions"),
                    it.str("image_url"),
                )
            },
        )
        val types = Api.getArrayRaw("exercise_types").objs().map { ExerciseType.fromJson(it) }
        freeWorkoutScreenLambda26(exerciseTypes, types)
        // Prefers the STRENGTH type, then the first type listed, then 0 when the list is empty.
        freeWorkoutScreenLambda29(
            defaultTypeId,
            freeWorkoutScreenLambda25(exerciseTypes).firstOrNull { it.code == "STRENGTH" }?.id
                ?: freeWorkoutScreenLambda25(exerciseTypes).firstOrNull()?.id ?: 0,
        )
    } catch (e: Exception) {
        // A catalogue failure stops here, so the active-session check is skipped and loading must
        // be cleared now, since the final reset is never reached.
        freeWorkoutScreenLambda14(actionError, e.message)
        freeWorkoutScreenLambda11(loading, false)
        return
    }
    // Failing to find an active session is ignored, so the screen still opens with the catalogue
    // loaded.
    try {
        val r = Api.get("free_active")
        if (r.optBoolean("active", false)) {
            freeWorkoutScreenLambda2(workoutId, r.intOr("workout_id"))
            freeWorkoutScreenLoadSession(workoutId, session, sessionId)
        }
    } catch (_: Exception) {
    }
    freeWorkoutScreenLambda11(loading, false)
}

/** Adauga exercitiul selectat (pornind auto sesiunea daca nu exista). */
private fun freeWorkoutScreenAddExercise(
    scope: kotlinx.coroutines.CoroutineScope,
    picked: MutableState<LibraryExercise?>,
    adding: MutableState<Boolean>,
    actionError: MutableState<String?>,
    workoutId: MutableState<Int?>,
    sessionId: MutableState<Int?>,
    defaultTypeId: MutableState<Int?>,
    sets: MutableState<String>,
    reps: MutableState<String>,
    weight: MutableState<String>,
    rest: MutableState<String>,
    session: MutableState<Session?>,
) {
    val ex = freeWorkoutScreenLambda34(picked) ?: return
    // Ignores taps while an add is already in flight, so one pick cannot be posted twice.
    if (freeWorkoutScreenLambda49(adding)) return
    freeWorkoutScreenLambda50(adding, true)
    freeWorkoutScreenLambda17(actionError, null)
    scope.launch {
        try {
            // Starts a workout only when none exists, taking both the workout and session ids from
            // the reply.
            if (freeWorkoutScreenLambda1(workoutId) == null) {
                val r = Api.post("free_start", JSONObject())
                freeWorkoutScreenLambda2(workoutId, r.intOr("workout_id"))
                freeWorkoutScreenLambda5(sessionId, r.intOr("session_id"))
            }
            val wid = freeWorkoutScreenLambda1(workoutId) ?: return@launch
            val exObj =
                JSONObject()
                    .put("exercise_id", ex.id)
                    .put("exercise_type_id", freeWorkoutScreenLambda28(defaultTypeId))
                    .put("sets", freeWorkoutScreenLambda37(sets).toIntOrNull() ?: 3)
            // Reps and weight are sent only when they parse. A comma is read as a decimal point,
            // so "12,5" becomes 12.5.
            freeWorkoutScreenLambda40(reps).toIntOrNull()?.let { exObj.put("target_reps", it) }
            freeWorkoutScreenLambda43(weight).replace(",", ".").toDoubleOrNull()
                ?.let { exObj.put("target_weight", it) }
            exObj.put("rest_seconds", freeWorkoutScreenLambda46(rest).toIntOrNull() ?: 60)
            Api.post(
                "free_add_exercise",
                JSONObject().put("workout_id", wid).put("exercise", exObj),
            )
            // The form is reset only after a successful post, with rest back to its default of 60.
            freeWorkoutScreenLambda35(picked, null)
            freeWorkoutScreenLambda38(sets, "")
            freeWorkoutScreenLambda41(reps, "")
            freeWorkoutScreenLambda44(weight, "")
            freeWorkoutScreenLambda47(rest, "60")
            freeWorkoutScreenLoadSession(workoutId, session, sessionId)
        } catch (e: Exception) {
            freeWorkoutScreenLambda17(actionError, e.message)
        }
        freeWorkoutScreenLambda50(adding, false)
    }
}
