// A small stand-in for the app's server (api.php), for the tests and the start command:
// workout sessions (start, read, sets, rest, finish; a trainer may act as coach with client_id)
// and the free workout.
package ro.quavirix.stubs

import org.json.JSONArray

fun setJson(r: SetRow) = obj("id" to r.id, "set_number" to r.setNumber, "target_reps" to r.targetReps, "target_weight" to r.targetWeight,
    "actual_reps" to r.actualReps, "actual_weight" to r.actualWeight, "status" to r.status)

/** session_get's answer: `id` is the session id; each exercise carries its set rows under `sets`. */
fun sessionJson(d: StubData, w: Workout, s: Session): Any {
    val rows = d.setsOf(s).sortedBy { it.id }
    return obj("id" to s.id, "session_id" to s.id, "workout_id" to w.id, "title" to w.title, "status" to w.status,
        "started_at" to s.startedAt.ts(), "completed_at" to s.completedAt?.ts(), "pause_seconds" to s.pauseSeconds,
        "exercises" to arr(d.exsOf(w).map { e -> exJson(d, e).put("sets", arr(rows.filter { it.workoutExId == e.id }.map { setJson(it) })) }))
}

private fun perSet(s: String?, n: Int): Double? =
    runCatching { JSONArray(s!!) }.getOrNull()?.takeIf { n - 1 < it.length() && !it.isNull(n - 1) }?.optDouble(n - 1)

/** Set row [n] of [e] in [s], its targets from the prescription (per-set values first). */
fun StubData.addSet(s: Session, e: WorkoutEx, n: Int) {
    sets += SetRow(nextId(), s.id, e.id, n, perSet(e.setReps, n)?.toInt() ?: e.targetReps, perSet(e.setWeights, n) ?: e.targetWeight)
}

fun StubData.openSession(w: Workout) = sessionsOf(w).lastOrNull { it.completedAt == null }

/** The workout the caller may run; a coach's client_id must be that workout's client. */
fun Call.runWorkout(id: Int): Workout {
    val w = workout(id)
    int("client_id")?.let { if (it != w.clientId) throw StubError(403, "Antrenamentul nu aparține acestui client.") }
    return w
}

private fun Call.set(): Pair<SetRow, Session> {
    val r = data.sets.firstOrNull { it.id == int("set_id") } ?: throw StubError(404, "Seria nu a fost găsită.")
    val s = data.sessions.first { it.id == r.sessionId }
    runWorkout(s.workoutId)
    if (s.completedAt != null) throw StubError(409, "Antrenamentul este deja finalizat.")
    return r to s
}

private fun Call.freeWorkout(): Workout? =
    data.workouts.firstOrNull { it.clientId == profile.id && it.isFree == 1 && data.openSession(it) != null }

fun StubServer.sessionRoutes() {
    post("session_start") { c ->
        val w = c.runWorkout(c.need("workout_id"))
        val s = c.data.openSession(w) ?: c.data.sessionOf(w).takeIf { w.status == "COMPLETED" }
            ?: Session(c.data.nextId(), w.id, c.data.now()).also { s ->
                c.data.sessions += s
                c.data.exsOf(w).forEach { e -> for (n in 1..e.sets) c.data.addSet(s, e, n) }
                w.status = "IN_PROGRESS"
            }
        obj("session_id" to s.id, "workout_id" to w.id)
    }
    get("session_get") { c ->
        val w = c.runWorkout(c.need("workout_id"))
        sessionJson(c.data, w, c.data.sessionOf(w) ?: throw StubError(404, "Antrenamentul nu a fost început."))
    }
    post("set_complete") { c ->
        val (r, s) = c.set()
        r.status = "COMPLETED"; r.actualReps = c.int("actual_reps"); r.actualWeight = c.dbl("actual_weight")
        c.data.workout(s.workoutId)?.let { if (it.status != "COMPLETED") it.status = "IN_PROGRESS" }
        obj("ok" to true)
    }
    post("set_uncomplete") { c -> c.set().first.status = "PENDING"; obj("ok" to true) }
    post("rest_log") { c ->
        val s = c.data.sessions.firstOrNull { it.id == c.int("session_id") } ?: throw StubError(404, "Sesiunea nu a fost găsită.")
        c.runWorkout(s.workoutId)
        s.pauseSeconds += maxOf(0, c.int("seconds") ?: 0)
        obj("ok" to true)
    }
    post("session_complete") { c ->
        val s = c.data.sessions.firstOrNull { it.id == c.int("session_id") } ?: throw StubError(404, "Sesiunea nu a fost găsită.")
        val w = c.runWorkout(s.workoutId)
        if (s.completedAt == null) s.completedAt = c.data.now()
        w.status = "COMPLETED"
        workoutJson(c.data, w).put("ok", true)
    }

    get("free_active") { c ->
        val w = c.freeWorkout()
        obj("active" to (w != null), "workout_id" to w?.id, "session_id" to w?.let { c.data.openSession(it)!!.id })
    }
    post("free_start") { c ->
        val w = c.freeWorkout() ?: Workout(c.data.nextId(), c.profile.id, c.data.today().toString(), c.data.now().toLocalTime().toString().take(5),
            "Antrenament liber", status = "IN_PROGRESS", isFree = 1).also { w ->
            c.data.workouts += w; c.data.sessions += Session(c.data.nextId(), w.id, c.data.now())
        }
        obj("workout_id" to w.id, "session_id" to c.data.openSession(w)!!.id)
    }
    post("free_add_exercise") { c ->
        val w = c.workout(c.need("workout_id"))
        val s = c.data.openSession(w)?.takeIf { w.isFree == 1 } ?: throw StubError(400, "Antrenamentul liber nu este pornit.")
        val o = c.p.optJSONObject("exercise") ?: throw StubError(400, "Lipsește exercițiul.")
        val ex = c.data.exercise(o.int("exercise_id") ?: 0) ?: throw StubError(400, "Exercițiul nu există.")
        val e = WorkoutEx(c.data.nextId(), w.id, ex.id, c.data.type(o.int("exercise_type_id")).id,
            (c.data.exsOf(w).maxOfOrNull { it.order } ?: -1) + 1, maxOf(1, o.int("sets") ?: 3), o.int("target_reps"), o.dbl("target_weight"),
            o.int("duration_seconds"), o.dbl("distance_meters"), o.int("rest_seconds") ?: 60)
        c.data.workoutExs += e
        for (n in 1..e.sets) c.data.addSet(s, e, n)
        obj("ok" to true, "workout_exercise_id" to e.id)
    }
    post("free_add_set") { c ->
        val e = c.data.workoutExs.firstOrNull { it.id == c.int("workout_exercise_id") } ?: throw StubError(404, "Exercițiul nu a fost găsit.")
        val s = c.data.openSession(c.workout(e.workoutId)) ?: throw StubError(409, "Antrenamentul este deja finalizat.")
        e.sets = (c.data.setsOf(s).filter { it.workoutExId == e.id }.maxOfOrNull { it.setNumber } ?: 0) + 1
        c.data.addSet(s, e, e.sets)
        obj("ok" to true)
    }
    post("free_delete_exercise") { c ->
        val e = c.data.workoutExs.firstOrNull { it.id == c.int("workout_exercise_id") } ?: throw StubError(404, "Exercițiul nu a fost găsit.")
        c.workout(e.workoutId)
        c.data.dropExs(listOf(e))
        obj("ok" to true)
    }
}
