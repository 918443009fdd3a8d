package ro.quavirix.app

import org.json.JSONObject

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
         * Every flag goes through boolFlag, so the constructor defaults (sets, reps, weight and
         * rest on) never apply to parsed types. A missing key gets whatever boolFlag returns.
         */
        fun fromJson(o: JSONObject) = ExerciseType(
            id = intOr(o, "id") ?: 0,
            code = str(o, "code"),
            name = str(o, "name"),
            hasSets = boolFlag(o, "has_sets"),
            hasReps = boolFlag(o, "has_reps"),
            hasWeight = boolFlag(o, "has_weight"),
            hasDuration = boolFlag(o, "has_duration"),
            hasDistance = boolFlag(o, "has_distance"),
            hasRest = boolFlag(o, "has_rest")
        )
    }
}
