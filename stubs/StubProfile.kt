// A small stand-in for the app's server (api.php), for the tests and the start command:
// the caller's profile (read and update) and their notifications.
package ro.quavirix.stubs

fun profileJson(d: StubData, p: Profile) = obj(
    "id" to p.id, "user_id" to p.userId, "first_name" to p.firstName, "last_name" to p.lastName,
    "email" to d.users.first { it.id == p.userId }.email, "phone" to p.phone, "height" to p.height, "gender" to p.gender,
    "objective" to p.objective, "date_of_birth" to p.dateOfBirth, "audio_rest" to p.audioRest,
    "trainer_id" to p.trainerId, "business_name" to p.businessName,
)

fun StubServer.profileRoutes() {
    post("profile_update") { c ->
        val p = c.profile
        // both spellings the app sends are accepted (first_name / firstName, audio_rest / workoutAudio)
        fun has(vararg k: String) = k.firstOrNull { c.p.has(it) }
        has("first_name", "firstName")?.let { k -> p.firstName = c.txt(k)?.trim().orEmpty() }
        has("last_name", "lastName")?.let { k -> p.lastName = c.txt(k)?.trim().orEmpty() }
        if (p.firstName.isEmpty() || p.lastName.isEmpty()) throw StubError(400, "Completează numele și prenumele.")
        if (c.p.has("phone")) p.phone = c.txt("phone")?.trim()?.ifEmpty { null }
        if (c.p.has("height")) p.height = c.dbl("height")?.takeIf { it > 0 }
        if (c.p.has("gender")) p.gender = c.txt("gender")?.ifEmpty { null }
        if (c.p.has("objective")) p.objective = c.txt("objective")?.ifEmpty { null }
        has("audio_rest", "workoutAudio")?.let { k -> p.audioRest = if ((c.int(k) ?: 1) != 0) 1 else 0 }
        if (c.p.has("date_of_birth")) p.dateOfBirth = c.txt("date_of_birth")?.trim()?.ifEmpty { null }
        obj("ok" to true, "profile" to profileJson(c.data, p))
    }

    get("notifications_list") { c ->
        obj("notifications" to arr(c.data.notices.filter { it.userId == c.user.id }.sortedByDescending { it.id }.map {
            obj("id" to it.id, "type" to it.type, "title" to it.title, "message" to it.message, "is_read" to it.isRead, "created_at" to it.createdAt.ts())
        }))
    }
}
