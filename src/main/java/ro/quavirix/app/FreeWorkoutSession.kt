/*
 * Runs the free-workout screen's server calls and writes the results into Compose state holders
 * that the caller owns. Bootstrap fills the exercise catalogue and types, picks a default type,
 * then resumes any active workout. Adding an exercise starts a workout if there is none, posts the
 * exercise built from the form text, resets the form and reloads the session. Deleting posts and
 * then reloads. Each path reports failures through an error state instead of throwing.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Loads the exercise catalogue, the exercise types and any active session.
internal suspend fun freeWorkoutScreenBootstrap(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    exercises: MutableState<List<LibraryExercise>>,
    exerciseTypes: MutableState<List<ExerciseType>>,
    defaultTypeId: MutableState<Int>,
    workoutId: MutableState<Int?>,
    session: MutableState<Session?>,
    sessionId: MutableState<Int?>,
) {
    // Loading is cleared on both exits below, including the early return.
    loading.value = true
    error.value = null
    try {
        exercises.value =
            Api.getArrayRaw("exercises_list").objs().map {
                LibraryExercise(
                    it.intOr("id") ?: 0,
                    it.str("name"),
                    it.str("muscle_group"),
                    it.str("instructions"),
                    it.str("image_url"),
                )
            }
        exerciseTypes.value = Api.getArrayRaw("exercise_types").objs().map { ExerciseType.fromJson(it) }
        // Prefers the STRENGTH type, then the first type, then 0; for example, types CARDIO id 4
        // and STRENGTH id 7 give 7, and an empty list gives 0.
        defaultTypeId.value =
            exerciseTypes.value.firstOrNull { it.code == "STRENGTH" }?.id
                ?: exerciseTypes.value.firstOrNull()?.id ?: 0
    } catch (e: Exception) {
        error.value = e.message
        loading.value = false
        // A catalogue failure skips the active-session lookup entirely.
        return
    }
    // Errors here are ignored, so the screen still shows the catalogue when there is no session to
    // resume.
    try {
        val r = Api.get("free_active")
        if (r.optBoolean("active", false)) {
            workoutId.value = r.intOr("workout_id")
            loadSession(workoutId, session, sessionId)
        }
    } catch (_: Exception) {
    }
    loading.value = false
}

/** Adauga exercitiul selectat (pornind auto sesiunea daca nu exista). */
internal fun freeWorkoutScreenAddExercise(
    scope: CoroutineScope,
    picked: MutableState<LibraryExercise?>,
    adding: MutableState<Boolean>,
    actionError: MutableState<String?>,
    workoutId: MutableState<Int?>,
    sessionId: MutableState<Int?>,
    defaultTypeId: MutableState<Int>,
    sets: MutableState<String>,
    reps: MutableState<String>,
    weight: MutableState<String>,
    rest: MutableState<String>,
    session: MutableState<Session?>,
) {
    val ex = picked.value ?: return
    // Adding is set before launching, so a second tap during the request is dropped.
    if (adding.value) return
    adding.value = true
    actionError.value = null
    scope.launch {
        try {
            if (workoutId.value == null) {
                val r = Api.post("free_start", JSONObject())
                workoutId.value = r.intOr("workout_id")
                sessionId.value = r.intOr("session_id")
            }
            // If the start response had no workout_id, the coroutine stops without adding
            // anything.
            val wid = workoutId.value ?: return@launch
            val exObj =
                JSONObject()
                    .put("exercise_id", ex.id)
                    .put("exercise_type_id", defaultTypeId.value)
                    .put("sets", sets.value.toIntOrNull() ?: 3)
            reps.value.toIntOrNull()?.let { exObj.put("target_reps", it) }
            // Accepts a comma decimal, so "12,5" is sent as 12.5.
            weight.value.replace(",", ".").toDoubleOrNull()
                ?.let { exObj.put("target_weight", it) }
            exObj.put("rest_seconds", rest.value.toIntOrNull() ?: 60)
            Api.post(
                "free_add_exercise",
                JSONObject().put("workout_id", wid).put("exercise", exObj),
            )
            // The form is reset only after the add succeeds, with rest back to its default of 60.
            picked.value = null
            sets.value = ""
            reps.value = ""
            weight.value = ""
            rest.value = "60"
            loadSession(workoutId, session, sessionId)
        } catch (e: Exception) {
            actionError.value = e.message
        } finally {
            // Also after the early return above, so later taps are not ignored.
            adding.value = false
        }
    }
}

/** Șterge exercițiul din antrenamentul liber (cu seriile lui), apoi reîncarcă sesiunea. */
internal suspend fun freeWorkoutScreenDeleteExercise(ex: SessionExercise, workoutId: MutableState<Int?>, session: MutableState<Session?>, sessionId: MutableState<Int?>, actionError: MutableState<String?>) {
    // The session is reloaded only if the delete succeeds; any error from the delete or the reload
    // goes to actionError.
    try { Api.post("free_delete_exercise", JSONObject().put("workout_exercise_id", ex.id)); loadSession(workoutId, session, sessionId) } catch (e: Exception) { actionError.value = e.message }
}
