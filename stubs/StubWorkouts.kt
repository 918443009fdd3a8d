// A small stand-in for the app's server (api.php), for the tests and the start command:
// workouts (list by role, detail, create, update, delete, duplicate) and the exercise catalogue.
package ro.quavirix.stubs

import java.time.Duration
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

/** has_* flags of a type: letters s r w d m p = sets, reps, weight, duration, distance, rest. */
fun flagsJson(o: JSONObject, t: ExType) = o.apply {
    listOf("has_sets", "has_reps", "has_weight", "has_duration", "has_distance", "has_rest")
        .forEachIndexed { i, k -> put(k, if ("srwdmp"[i] in t.flags) 1 else 0) }
}

fun typeJson(t: ExType) = flagsJson(obj("id" to t.id, "code" to t.code, "name" to t.name), t)

fun exerciseJson(e: Exercise) = obj("id" to e.id, "name" to e.name, "muscle_group" to e.muscleGroup, "instructions" to e.instructions, "image_url" to e.imageUrl)

/** A workout exercise row with its catalogue entry and its type's flags. */
fun exJson(d: StubData, e: WorkoutEx): JSONObject {
    val x = d.exercise(e.exerciseId)
    return flagsJson(obj("id" to e.id, "exercise_id" to e.exerciseId, "exercise_type_id" to e.typeId, "exercise_order" to e.order,
        "sets" to e.sets, "target_reps" to e.targetReps, "target_weight" to e.targetWeight, "duration_seconds" to e.durationSeconds,
        "distance_meters" to e.distanceMeters, "rest_seconds" to e.restSeconds, "notes" to e.notes, "name" to x?.name,
        "instructions" to x?.instructions, "muscle_group" to x?.muscleGroup, "image_url" to x?.imageUrl,
        "set_weights" to e.setWeights, "set_reps" to e.setReps, "tempo" to e.tempo), d.type(e.typeId))
}

/** A workout as the lists read it; totals come from its latest session. [full] adds the exercises. */
fun workoutJson(d: StubData, w: Workout, full: Boolean = false): JSONObject {
    val p = d.profile(w.clientId)
    val exs = d.exsOf(w)
    val cat = exs.mapNotNull { d.exercise(it.exerciseId) }
    val s = d.sessionOf(w)
    val done = s?.let { d.setsOf(it).filter { r -> r.status == "COMPLETED" } }
    val o = obj("id" to w.id, "client_id" to w.clientId, "workout_date" to w.workoutDate, "workout_time" to w.workoutTime,
        "title" to w.title, "notes" to w.notes, "status" to w.status, "first_name" to p?.firstName, "last_name" to p?.lastName,
        "worked_groups" to cat.map { it.muscleGroup }.distinct().joinToString(","), "exercise_names" to cat.joinToString(", ") { it.name },
        "session_start" to s?.startedAt?.ts(), "session_finish" to s?.completedAt?.ts(),
        "total_seconds" to s?.completedAt?.let { Duration.between(s.startedAt, it).seconds.toInt() }, "pause_seconds" to s?.pauseSeconds,
        "volume" to done?.sumOf { (it.actualWeight ?: 0.0) * (it.actualReps ?: 0) }, "is_free" to w.isFree)
    if (full) o.put("exercises", arr(exs.map { exJson(d, it) }))
    return o
}

/** The workouts the caller sees: their own, or (trainers) their clients'. Newest first. */
fun visibleWorkouts(c: Call): List<Workout> {
    val ids = if (c.isTrainer()) c.data.clientsOf(c.user).map { it.id }.toSet() else setOf(c.profile.id)
    return c.data.workouts.filter { it.clientId in ids }.sortedWith(compareByDescending<Workout> { it.workoutDate }.thenByDescending { it.workoutTime ?: "" })
}

fun validDate(s: String?): String = s?.trim()?.takeIf { runCatching { LocalDate.parse(it) }.isSuccess }
    ?: throw StubError(400, "Data nu este validă (aaaa-ll-zz).")

/** Deletes workout exercise rows with their set rows. */
fun StubData.dropExs(rows: List<WorkoutEx>) {
    val ids = rows.map { it.id }.toSet()
    sets.removeAll { it.workoutExId in ids }; workoutExs.removeAll { it.id in ids }
}

/** A client gets a WORKOUT notification when someone else (their trainer) plans a workout for them. */
fun planned(c: Call, w: Workout) {
    val p = c.data.profile(w.clientId) ?: return
    if (p.userId != c.user.id) c.data.notify(p.userId, "WORKOUT", "Antrenament nou", "Antrenorul tău a programat „${w.title.ifEmpty { "Antrenament" }}” pentru ${w.workoutDate}.")
}

private fun readExercises(c: Call, w: Workout, a: JSONArray?): List<WorkoutEx> {
    val list = (0 until (a?.length() ?: 0)).mapNotNull { a!!.optJSONObject(it) }
    if (list.isEmpty()) throw StubError(400, "Adaugă cel puțin un exercițiu.")
    return list.mapIndexed { i, o ->
        val ex = c.data.exercise(o.int("exercise_id") ?: 0) ?: throw StubError(400, "Exercițiul nu există.")
        WorkoutEx(c.data.nextId(), w.id, ex.id, c.data.type(o.int("exercise_type_id")).id, i, maxOf(1, o.int("sets") ?: 1),
            o.int("target_reps"), o.dbl("target_weight"), o.int("duration_seconds"), o.dbl("distance_meters"), o.int("rest_seconds"),
            o.txt("notes"), o.txt("set_weights"), o.txt("set_reps"), o.txt("tempo")?.ifBlank { null })
    }
}

fun StubServer.workoutRoutes() {
    get("exercises_list") { c -> arr(c.data.exercises.sortedWith(compareBy({ it.muscleGroup }, { it.name })).map { exerciseJson(it) }) }
    get("exercise_types") { c -> arr(c.data.types.map { typeJson(it) }) }

    get("workouts_list") { c -> arr(visibleWorkouts(c).map { workoutJson(c.data, it) }) }
    get("workout_get") { c -> workoutJson(c.data, c.workout(c.need("id")), full = true) }

    post("workout_create") { c ->
        val cid = c.int("client_id")?.takeIf { it > 0 } ?: if (c.isTrainer()) throw StubError(400, "Alege clientul.") else c.profile.id
        c.client(cid)
        val w = Workout(c.data.nextId(), cid, validDate(c.txt("workout_date")), c.txt("workout_time")?.ifBlank { null },
            c.txt("title")?.trim().orEmpty(), c.txt("notes").orEmpty(), c.txt("status") ?: "SCHEDULED")
        c.data.addWorkout(w, *readExercises(c, w, c.p.optJSONArray("exercises")).toTypedArray())
        planned(c, w)
        obj("ok" to true, "id" to w.id)
    }
    post("workout_update") { c ->
        val w = c.workout(c.need("id"))
        val rows = readExercises(c, w, c.p.optJSONArray("exercises"))
        c.int("client_id")?.takeIf { it > 0 }?.let { w.clientId = c.client(it).id }
        w.workoutDate = validDate(c.txt("workout_date") ?: w.workoutDate)
        w.workoutTime = c.txt("workout_time")?.ifBlank { null }
        c.txt("title")?.let { w.title = it.trim() }
        c.txt("notes")?.let { w.notes = it }
        if (c.data.sessionsOf(w).isEmpty()) c.txt("status")?.let { w.status = it }
        c.data.dropExs(c.data.exsOf(w))
        c.data.workoutExs += rows
        obj("ok" to true, "id" to w.id)
    }
    post("workout_delete") { c ->
        val w = c.workout(c.need("id"))
        c.data.dropExs(c.data.exsOf(w))
        c.data.sessions.removeAll { it.workoutId == w.id }
        c.data.workouts.remove(w)
        obj("ok" to true)
    }
    post("workout_duplicate") { c ->
        val src = c.workout(c.need("workout_id"))
        val cid = c.int("client_id")?.takeIf { it > 0 }?.let { c.client(it).id } ?: src.clientId
        val w = Workout(c.data.nextId(), cid, validDate(c.txt("workout_date")), src.workoutTime,
            c.txt("title")?.trim()?.ifEmpty { null } ?: src.title, src.notes)
        c.data.addWorkout(w, *c.data.exsOf(src).map { e ->
            WorkoutEx(c.data.nextId(), w.id, e.exerciseId, e.typeId, e.order, e.sets, e.targetReps, e.targetWeight, e.durationSeconds,
                e.distanceMeters, e.restSeconds, e.notes, e.setWeights, e.setReps, e.tempo)
        }.toTypedArray())
        planned(c, w)
        obj("ok" to true, "id" to w.id)
    }
}
