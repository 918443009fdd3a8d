/*
 * Fills a JSON request body with the workout id under the workout_id key.
 */
package ro.quavirix.app

import org.json.JSONObject

internal class WorkoutStartBody(
    private val workoutId: Int
) : ((JSONObject) -> Unit) {
    override operator fun invoke(body: JSONObject) {
        body.put("workout_id", workoutId)
    }
}
