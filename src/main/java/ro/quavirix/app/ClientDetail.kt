/*
 * Builds one client's full record from a single JSON object: a profile plus lists of workouts,
 * weights, body measurements, notes and sessions. Workouts and the profile are handed to their own
 * constructors, while the other four lists are built here field by field from snake_case keys such
 * as measured_at or duration_seconds.
 */
package ro.quavirix.app

import org.json.JSONArray
import org.json.JSONObject

data class ClientDetail(
    val client: Profile,
    val workouts: List<Workout>,
    val weights: List<WeightMeasurement>,
    val bodyMeasurements: List<BodyMeasurement>,
    val notes: List<ClientNote>,
    val sessions: List<ClientSession>
) {
    companion object {
        /**
         * A missing client object or array is swapped for an empty one, so the profile is built
         * from an empty object and that list comes out empty instead of failing. A missing id
         * becomes 0, while duration_seconds stays null whenever intOr yields null.
         */
        fun fromJson(o: JSONObject) = ClientDetail(
            client = Profile(o.optJSONObject("client") ?: JSONObject()),
            workouts = (o.optJSONArray("workouts") ?: JSONArray()).objs().map { Workout.fromJson(it) },
            weights = (o.optJSONArray("weights") ?: JSONArray()).objs().map { m ->
                WeightMeasurement(m.intOr("id") ?: 0, m.str("measured_at"), m.str("weight"), m.str("body_fat"))
            },
            bodyMeasurements = (o.optJSONArray("body_measurements") ?: JSONArray()).objs().map { m ->
                BodyMeasurement(
                    m.intOr("id") ?: 0, m.str("measured_at"), m.str("chest"), m.str("waist"), m.str("hips"),
                    m.str("left_arm"), m.str("right_arm"), m.str("left_thigh"), m.str("right_thigh"), m.str("neck")
                )
            },
            notes = (o.optJSONArray("notes") ?: JSONArray()).objs().map { m ->
                ClientNote(m.intOr("id") ?: 0, m.str("content"), m.str("author_email"), m.str("created_at"))
            },
            sessions = (o.optJSONArray("sessions") ?: JSONArray()).objs().map { m ->
                ClientSession(m.intOr("id") ?: 0, m.str("started_at"), m.str("completed_at"), m.intOr("duration_seconds"), m.str("day_name"))
            },
        )
    }
}
