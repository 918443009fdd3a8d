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
            // A missing "stats" object becomes an empty one, so the stat helpers below are always
            // given a non-null object.
            val stats = o.optJSONObject("stats") ?: JSONObject()
            val cn = o.optJSONObject("coach_note")
            val aw = o.optJSONObject("active_workout")
            // Without "active_progress", activeDone and activeTotal both stay null, even when an
            // active workout is present.
            val ap = o.optJSONObject("active_progress")
            val pl = o.optJSONObject("plan")
            // Absent list arrays parse as empty lists, so these four lists are never null; only
            // the single-object and stat fields can be.
            return DashboardData(
                inProgress = objs(o.optJSONArray("in_progress") ?: JSONArray()).map { Workout.fromJson(it) },
                today = objs(o.optJSONArray("today") ?: JSONArray()).map { Workout.fromJson(it) },
                upcoming = objs(o.optJSONArray("upcoming") ?: JSONArray()).map { Workout.fromJson(it) },
                completed = objs(o.optJSONArray("completed") ?: JSONArray()).map { Workout.fromJson(it) },
                activeWorkout = aw?.let { Workout.fromJson(it) },
                activeDone = ap?.let { intOr(it, "done") },
                activeTotal = ap?.let { intOr(it, "total") },
                plan = pl?.let { Workout.fromJson(it) },
                weight = dblOr(stats, "weight"),
                weightDelta = dblOr(stats, "weight_delta"),
                monthDone = intOr(stats, "month_done"),
                monthPrev = intOr(stats, "month_prev"),
                prCount = intOr(stats, "pr_count"),
                goal = o.optJSONObject("goal"),
                coachNote = cn?.let { str(it, "content") },
                coachNoteAt = cn?.let { str(it, "created_at") },
                heroBg = str(o, "hero_bg")
            )
        }
    }
}
