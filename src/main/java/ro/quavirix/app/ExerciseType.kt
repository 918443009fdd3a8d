/*
 * Describes an exercise type by id, code and name, plus flags for which quantities an entry
 * records, and builds it from JSON.
 */
package ro.quavirix.app

import org.json.JSONObject

/**
 * The constructor defaults turn sets, reps, weight and rest on and duration and distance off, but
 * fromJson passes every flag explicitly, so these defaults only apply when the type is built in
 * code.
 */
data class ExerciseType(
    val id: Int,
    val code: String? = null,
    val name: String? = null,
    val hasSets: Boolean = true,
    val hasReps: Boolean = true,
    val hasWeight: Boolean = true,
    val hasDuration: Boolean = false,
    val hasDistance: Boolean = false,
    val hasRest: Boolean = true
) {
    /** Romanian label for known type codes, otherwise the name, the code or "Tip". */
    val roName: String
        get() = when (code) {
            "STRENGTH" -> "Forță"
            "REPETITIONS" -> "Repetări"
            "STRETCHING" -> "Întinderi"
            "TIME" -> "Timp"
            "DISTANCE" -> "Distanță"
            "BODYWEIGHT" -> "Greutatea corpului"
            "CARDIO" -> "Cardio"
            else -> name ?: code ?: "Tip"
        }

    companion object {
        /**
         * The id falls back to 0 whenever intOr yields null, so the id is never null.
         */
        fun fromJson(o: JSONObject) = ExerciseType(
            id = o.intOr("id") ?: 0,
            code = o.str("code"),
            name = o.str("name"),
            hasSets = o.boolFlag("has_sets"),
            hasReps = o.boolFlag("has_reps"),
            hasWeight = o.boolFlag("has_weight"),
            hasDuration = o.boolFlag("has_duration"),
            hasDistance = o.boolFlag("has_distance"),
            hasRest = o.boolFlag("has_rest")
        )
    }
}
