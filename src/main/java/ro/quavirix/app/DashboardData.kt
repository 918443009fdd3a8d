/*
 * Turns a dashboard JSON response into one immutable snapshot. The snapshot holds four workout
 * lists, the active workout with its done and total progress, and a plan. It also holds body and
 * monthly stats, a goal object kept as raw JSON, a coach note and a hero background value.
 */
package ro.quavirix.app

import org.json.JSONArray
import org.json.JSONObject

data class DashboardData(
    val inProgress: List<Workout>,
    val today: List<Workout>,
    val upcoming: List<Workout>,
    val completed: List<Workout>,
    val activeWorkout: Workout?,
    val activeDone: Int?,
    val activeTotal: Int?,
    val plan: Workout?,
    val weight: Double?,
    val weightDelta: Double?,
    val monthDone: Int?,
    val monthPrev: Int?,
    val prCount: Int?,
    val goal: JSONObject?,
    val coachNote: String?,
    val coachNoteAt: String?,
    val heroBg: String?
) {
    companion object {
        fun fromJson(o: JSONObject): DashboardData {
            // A missing stats object is replaced by an empty one, so the five stat fields below
            // are read from it directly without a null check, while the other nested objects stay
            // nullable.
            val stats = o.optJSONObject("stats") ?: JSONObject()
            val cn = o.optJSONObject("coach_note")
            val aw = o.optJSONObject("active_workout")
            val ap = o.optJSONObject("active_progress")
            val pl = o.optJSONObject("plan")
            // Absent list keys give empty lists, not null, whereas an absent active_workout,
            // active_progress, plan or coach_note leaves every field drawn from it null; for
            // example, no coach_note gives a null coachNote and a null coachNoteAt.
            return DashboardData(
                inProgress = (o.optJSONArray("in_progress") ?: JSONArray()).objs().map { Workout.fromJson(it) },
                today = (o.optJSONArray("today") ?: JSONArray()).objs().map { Workout.fromJson(it) },
                upcoming = (o.optJSONArray("upcoming") ?: JSONArray()).objs().map { Workout.fromJson(it) },
                completed = (o.optJSONArray("completed") ?: JSONArray()).objs().map { Workout.fromJson(it) },
                activeWorkout = aw?.let { Workout.fromJson(it) },
                activeDone = ap?.intOr("done"),
                activeTotal = ap?.intOr("total"),
                plan = pl?.let { Workout.fromJson(it) },
                weight = stats.dblOr("weight"),
                weightDelta = stats.dblOr("weight_delta"),
                monthDone = stats.intOr("month_done"),
                monthPrev = stats.intOr("month_prev"),
                prCount = stats.intOr("pr_count"),
                goal = o.optJSONObject("goal"),
                coachNote = cn?.str("content"),
                coachNoteAt = cn?.str("created_at"),
                heroBg = o.str("hero_bg")
            )
        }
    }
}
