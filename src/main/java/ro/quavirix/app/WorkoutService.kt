package ro.quavirix.app

import org.json.JSONObject

object WorkoutService {
    // Same request as DuplicateDialogSaveAction: a workout without a client id is sent with client_id 0.
    suspend fun duplicateWorkout(workout: Workout, date: String, titleExtra: String) {
        Api.post(
            "workout_duplicate",
            JSONObject()
                .put("workout_id", workout.id)
                .put("client_id", workout.clientId ?: 0)
                .put("workout_date", date)
                .put("title", titleExtra),
        )
    }
}
