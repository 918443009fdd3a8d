/*
 * Holds one workout record read from a JSON object, with optional client, schedule, session timing
 * and volume fields plus its nested exercises. fromJson maps each snake_case key onto the matching
 * property and builds each WorkoutExercise from the exercises array, after which the getters
 * derive a display title and client name from the stored fields.
 */
package ro.quavirix.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field except id, isFree and exercises is nullable with a null default, so a partly filled
 * record still constructs.
 */
data class Workout(
    val id: Int,
    val clientId: Int? = null,
    val workoutDate: String? = null,
    val workoutTime: String? = null,
    val title: String? = null,
    val notes: String? = null,
    val status: String? = null,
    val visibility: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val workedGroups: String? = null,
    val exerciseNames: String? = null,
    val sessionStart: String? = null,
    val sessionFinish: String? = null,
    val totalSeconds: Int? = null,
    val pauseSeconds: Int? = null,
    val volume: Double? = null,
    val isFree: Boolean = false,
    val exercises: List<WorkoutExercise> = emptyList()
) {
    /**
     * Falls back to "Antrenament" only when title is null or empty, so a title of spaces is shown
     * as is.
     */
    val displayTitle: String get() = if (!title.isNullOrEmpty()) title else "Antrenament"

    /** Numele complet al clientului, sau null dacă lipsește. */
    val clientName: String?
        get() = "${firstName.orEmpty()} ${lastName.orEmpty()}".trim().ifEmpty { null }

    companion object {
        /**
         * When intOr yields null for id, the elvis gives 0; a missing exercises array is replaced
         * by an empty JSONArray, so exercises becomes an empty list.
         */
        fun fromJson(o: JSONObject) = Workout(
            id = o.intOr("id") ?: 0,
            clientId = o.intOr("client_id"),
            workoutDate = o.str("workout_date"),
            workoutTime = o.str("workout_time"),
            title = o.str("title"),
            notes = o.str("notes"),
            status = o.str("status"),
            visibility = o.str("visibility"),
            firstName = o.str("first_name"),
            lastName = o.str("last_name"),
            workedGroups = o.str("worked_groups"),
            exerciseNames = o.str("exercise_names"),
            sessionStart = o.str("session_start"),
            sessionFinish = o.str("session_finish"),
            totalSeconds = o.intOr("total_seconds"),
            pauseSeconds = o.intOr("pause_seconds"),
            volume = o.dblOr("volume"),
            isFree = o.boolFlag("is_free"),
            exercises = (o.optJSONArray("exercises") ?: JSONArray()).objs().map { WorkoutExercise.fromJson(it) }
        )
    }
}
