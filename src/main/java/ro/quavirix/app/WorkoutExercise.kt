/*
 * Turns one JSON object into an immutable WorkoutExercise record by reading snake_case keys into
 * its fields, where every field but id may be null.
 */
package ro.quavirix.app

import org.json.JSONObject

/**
 * Exercise entry inside a workout.
 */
data class WorkoutExercise(
    val id: Int,
    val exerciseId: Int? = null,
    val exerciseTypeId: Int? = null,
    val order: Int? = null,
    val sets: Int? = null,
    val targetReps: Int? = null,
    val targetWeight: String? = null,
    val durationSeconds: Int? = null,
    val distanceMeters: String? = null,
    val restSeconds: Int? = null,
    val notes: String? = null,
    val name: String? = null,
    val instructions: String? = null,
    val muscleGroup: String? = null,
    val imageUrl: String? = null,
    val setWeights: String? = null,
    val setReps: String? = null,
    val tempo: String? = null
) {
    /**
     * Holds the factory so callers can write WorkoutExercise.fromJson(obj) without an instance.
     */
    companion object {
        /**
         * Maps each snake_case key to its field, e.g. "exercise_order" to order; only id has a
         * fallback, becoming 0 when intOr yields null, while other fields keep null. Target
         * weight, distance and per-set weights and reps stay as strings via str and are not parsed
         * into numbers.
         */
        fun fromJson(o: JSONObject) = WorkoutExercise(
            id = o.intOr("id") ?: 0,
            exerciseId = o.intOr("exercise_id"),
            exerciseTypeId = o.intOr("exercise_type_id"),
            order = o.intOr("exercise_order"),
            sets = o.intOr("sets"),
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
            setWeights = o.str("set_weights"),
            setReps = o.str("set_reps"),
            tempo = o.str("tempo")
        )
    }
}
