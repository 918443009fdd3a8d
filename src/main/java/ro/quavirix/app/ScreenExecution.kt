package ro.quavirix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun ExecutionScreen(nav: NavHostController, workoutId: Int, coachClientId: Int?) {
}

/** Corpul unei cereri de execuție; când antrenorul rulează antrenamentul unui client adaugă client_id. */
internal fun buildCoachJson(coachClientId: Int?, block: JSONObject.() -> Unit): JSONObject =
    JSONObject().apply { if (coachClientId != null) put("client_id", coachClientId); block() }
internal fun coach(coachClientId: Int?, block: JSONObject.() -> Unit): JSONObject = buildCoachJson(coachClientId, block)

/** Pornește sau reia sesiunea antrenamentului (session_start), apoi o citește (session_get). */
internal suspend fun loadSession(
    workoutId: Int,
    coachClientId: Int?,
    session: MutableState<Session?>,
    headerTitle: MutableState<String>,
    error: MutableState<String?>,
) {
    try {
        Api.post("session_start", buildCoachJson(coachClientId, WorkoutStartBody(workoutId)))
        val query = mapOf("workout_id" to workoutId.toString()) + (coachClientId?.let { mapOf("client_id" to it.toString()) } ?: emptyMap())
        val res = Api.get("session_get", query)
        val s = Session(
            id = res.intOr("id") ?: 0,
            startedAt = res.str("started_at"),
            title = res.str("title"),
            exercises = (res.optJSONArray("exercises") ?: JSONArray()).objs().map { SessionExercise.fromJson(it) },
        )
        session.value = s
        s.title?.let { headerTitle.value = it }
        error.value = null
    } catch (e: Exception) {
        error.value = e.message
    }
}
