// A small stand-in for the app's server (api.php), for the tests and the start command:
// the trainer's clients (list, detail with workouts, measurements, notes and sessions; add a note).
package ro.quavirix.stubs

import java.time.Duration

private fun Call.trainer(): User = user.takeIf { isTrainer() } ?: throw StubError(403, "Doar antrenorii au clienți.")
/** One of the caller's clients (not the trainer's own profile), else 403. */
private fun Call.myClient(id: Int): Profile = data.clientsOf(trainer()).firstOrNull { it.id == id } ?: throw StubError(403, "Nu ai acces la acest client.")

fun StubServer.trainerRoutes() {
    get("clients_list") { c ->
        val d = c.data
        arr(d.clientsOf(c.trainer()).sortedBy { "${it.firstName} ${it.lastName}" }.map { p ->
            val ws = d.workouts.filter { it.clientId == p.id }
            val last = ws.flatMap { d.sessionsOf(it) }.mapNotNull { it.completedAt }.maxOrNull()
            obj("id" to p.id, "user_id" to p.userId, "first_name" to p.firstName, "last_name" to p.lastName, "email" to d.userOf(p).email,
                "phone" to p.phone, "objective" to p.objective, "active" to if (d.userOf(p).status == "ACTIVE") 1 else 0,
                "latest_weight" to d.weightsOf(p).lastOrNull { it.weight != null }?.weight?.let { num(it) },
                "scheduled_count" to ws.count { it.status == "SCHEDULED" }, "last_activity" to last?.ts())
        })
    }

    get("client_get") { c ->
        val d = c.data; val p = c.myClient(c.need("id"))
        val ws = d.workouts.filter { it.clientId == p.id }.sortedByDescending { it.workoutDate }
        val sessions = ws.flatMap { w -> d.sessionsOf(w).map { w to it } }.sortedByDescending { it.second.startedAt }
        obj("client" to profileJson(d, p),
            "workouts" to arr(ws.map { workoutJson(d, it) }),
            "weights" to arr(d.weightsOf(p).reversed().map { weightJson(it) }),
            "body_measurements" to arr(d.bodiesOf(p).reversed().map { bodyJson(it) }),
            "notes" to arr(d.notes.filter { it.clientId == p.id }.sortedByDescending { it.id }.map {
                obj("id" to it.id, "content" to it.content, "author_email" to it.authorEmail, "created_at" to it.createdAt.ts()) }),
            "sessions" to arr(sessions.map { (w, s) ->
                obj("id" to s.id, "workout_id" to w.id, "started_at" to s.startedAt.ts(), "completed_at" to s.completedAt?.ts(),
                    "duration_seconds" to s.completedAt?.let { Duration.between(s.startedAt, it).seconds.toInt() }, "day_name" to w.title) }))
    }

    post("client_add_note") { c ->
        val u = c.trainer()
        val p = c.myClient(c.need("client_id"))
        val content = c.txt("content")?.trim().orEmpty().ifEmpty { throw StubError(400, "Nota nu poate fi goală.") }
        c.data.notes += Note(c.data.nextId(), p.id, u.email, content, c.data.now())
        obj("ok" to true)
    }
}
