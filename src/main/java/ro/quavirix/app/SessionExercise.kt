/*
 * Converts one exercise JSON object from a session payload into an immutable SessionExercise, with
 * its nested SetResult rows. The companion fromJson reads each field by its snake_case key through
 * the helper extensions. It then builds the sets list from the "sets" array, keeping their array
 * order. Only the ids are forced to a non-null value.
 */
package ro.quavirix.app

import org.json.JSONArray
import org.json.JSONObject

/** One exercise inside an active session, wrapping its prescription + sets. */
data class SessionExercise(
    val id: Int,
    val order: Int? = null,
    val targetReps: Int? = null,
    val targetWeight: String? = null,
    val durationSeconds: Int? = null,
    val distanceMeters: String? = null,
    val restSeconds: Int? = null,
    val notes: String? = null,
    // Exercise info
    val name: String? = null,
    val instructions: String? = null,
    val muscleGroup: String? = null,
    val imageUrl: String? = null,
    // Flags telling which values are tracked for this exercise.
    val hasSets: Boolean = true,
    val hasReps: Boolean = true,
    val hasWeight: Boolean = true,
    val hasDuration: Boolean = false,
    val hasDistance: Boolean = false,
    val hasRest: Boolean = true,
    val sets: List<SetResult> = emptyList(),
) {
    companion object {
        /**
         * Every flag is passed explicitly from boolFlag, so the constructor defaults (hasSets
         * true, hasDuration false and so on) apply only to instances built directly in code.
         */
        fun fromJson(o: JSONObject): SessionExercise {
            // org.json's optJSONArray gives null for a missing or non-array "sets" value, so this
            // yields an empty array and the mapping below produces an empty list.
            val setsArr = o.optJSONArray("sets") ?: JSONArray()
            // A missing id falls back to 0 on both the exercise and each set, so an entry without
            // "id" becomes SetResult(id = 0, ...); weights and distance are kept as strings and
            // never parsed.
            return SessionExercise(
                id = o.intOr("id") ?: 0,
                order = o.intOr("exercise_order"),
                targetReps = o.intOr("target_reps"),
                targetWeight = o.str("target_weight"),
                durationSeconds = o.intOr("duration_seconds"),
                distanceMeters = o.str("distance_meters"),
                restSeconds = o.intOr("rest_seconds"),
                notes = o.str("notes"),
                name = o.str("name"),
                instructions = o.str("instructions"),
                muscleGroup = o.str("muscle_group"),
                imageUrl = o.str("image_url"),
                hasSets = o.boolFlag("has_sets"),
                hasReps = o.boolFlag("has_reps"),
                hasWeight = o.boolFlag("has_weight"),
                hasDuration = o.boolFlag("has_duration"),
                hasDistance = o.boolFlag("has_distance"),
                hasRest = o.boolFlag("has_rest"),
                sets = setsArr.objs().map { s ->
                    SetResult(
                        id = s.intOr("id") ?: 0,
                        setNumber = s.intOr("set_number"),
                        targetReps = s.intOr("target_reps"),
                        targetWeight = s.str("target_weight"),
                        actualReps = s.intOr("actual_reps"),
                        actualWeight = s.str("actual_weight"),
                        status = s.str("status"),
                    )
                },
            )
        }
    }
}
