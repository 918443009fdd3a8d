// A small stand-in for the app's server (api.php), for the tests and the start command:
// the client's dashboard, progress (charts, records, measurements) and measurement writes.
package ro.quavirix.stubs

import java.time.LocalDate
import java.time.YearMonth

fun weightJson(w: Weight) = obj("id" to w.id, "measured_at" to w.measuredAt, "weight" to w.weight, "body_fat" to w.bodyFat)
fun bodyJson(b: Body) = obj("id" to b.id, "measured_at" to b.measuredAt).apply { b.values.forEach { (k, v) -> put(k, v) } }

fun StubData.weightsOf(p: Profile) = weights.filter { it.profileId == p.id }.sortedWith(compareBy({ it.measuredAt }, { it.id }))
fun StubData.bodiesOf(p: Profile) = bodies.filter { it.profileId == p.id }.sortedWith(compareBy({ it.measuredAt }, { it.id }))

/** Personal records: the best completed weight per exercise. */
fun StubData.prs(p: Profile): List<Pair<Exercise, Double>> {
    val best = HashMap<Int, Double>()
    for (w in workouts.filter { it.clientId == p.id }) for (s in sessionsOf(w)) for (r in setsOf(s)) {
        val kg = r.actualWeight ?: continue
        if (r.status != "COMPLETED" || kg <= 0) continue
        val ex = workoutExs.firstOrNull { it.id == r.workoutExId }?.exerciseId ?: continue
        if (kg > (best[ex] ?: 0.0)) best[ex] = kg
    }
    return best.mapNotNull { (id, kg) -> exercise(id)?.let { it to kg } }.sortedBy { it.first.name }
}

fun StubServer.progressRoutes() {
    get("dashboard") { c ->
        val d = c.data; val p = c.profile; val today = d.today().toString()
        val byDate = compareBy<Workout>({ it.workoutDate }, { it.workoutTime ?: "" })
        val mine = d.workouts.filter { it.clientId == p.id }.sortedWith(byDate)
        val planned = mine.filter { it.isFree == 0 }
        val inProgress = planned.filter { it.status == "IN_PROGRESS" }
        val todays = planned.filter { it.status == "SCHEDULED" && it.workoutDate == today }
        val upcoming = planned.filter { it.status == "SCHEDULED" && it.workoutDate > today }
        val done = mine.filter { it.status == "COMPLETED" }
        val active = inProgress.firstOrNull()
        val rows = active?.let { d.openSession(it) }?.let { d.setsOf(it) }
        val ws = d.weightsOf(p).filter { it.weight != null }
        val last = ws.lastOrNull()
        // the change against the latest weighing at least a month older
        val before = last?.let { l -> ws.lastOrNull { LocalDate.parse(it.measuredAt) <= LocalDate.parse(l.measuredAt).minusMonths(1) } }
        val month = YearMonth.now()
        fun count(m: YearMonth) = done.count { YearMonth.from(LocalDate.parse(it.workoutDate)) == m }
        val goal = d.goals.firstOrNull { it.profileId == p.id }
        val note = d.notes.filter { it.clientId == p.id }.maxByOrNull { it.createdAt }
        fun list(l: List<Workout>) = arr(l.map { workoutJson(d, it) })
        obj("in_progress" to list(inProgress), "today" to list(todays), "upcoming" to list(upcoming), "completed" to list(done.reversed().take(5)),
            "active_workout" to active?.let { workoutJson(d, it) },
            "active_progress" to rows?.let { r -> obj("done" to r.count { it.status == "COMPLETED" }, "total" to r.size) },
            "plan" to (todays + upcoming).firstOrNull()?.let { workoutJson(d, it) },
            "stats" to obj("weight" to last?.weight, "weight_delta" to before?.let { Math.round((last.weight!! - it.weight!!) * 10) / 10.0 },
                "month_done" to count(month), "month_prev" to count(month.minusMonths(1)), "pr_count" to d.prs(p).size),
            "goal" to goal?.let { g -> obj("title" to g.title, "unit" to g.unit, "start_value" to g.startValue,
                "current_value" to (last?.weight ?: g.startValue), "target_value" to g.targetValue) },
            "coach_note" to note?.let { obj("content" to it.content, "created_at" to it.createdAt.ts()) })
    }

    get("my_progress") { c ->
        val d = c.data; val p = c.int("client_id")?.let { c.client(it) } ?: c.profile
        val ws = d.weightsOf(p)
        val done = d.workouts.filter { it.clientId == p.id && it.status == "COMPLETED" }.sortedBy { it.workoutDate }
        obj("chart_weights" to arr(ws.filter { it.weight != null }.map { obj("d" to it.measuredAt, "w" to it.weight) }),
            "chart_fat" to arr(ws.filter { it.bodyFat != null }.map { obj("d" to it.measuredAt, "f" to it.bodyFat) }),
            "chart_volume" to arr(done.map { obj("d" to it.workoutDate, "vol" to workoutJson(d, it).opt("volume")) }),
            "prs" to arr(d.prs(p).map { (e, kg) -> obj("id" to e.id, "name" to e.name, "max_w" to kg) }),
            "weights" to arr(ws.reversed().map { weightJson(it) }),
            "body_measurements" to arr(d.bodiesOf(p).reversed().map { bodyJson(it) }))
    }

    post("my_measurements_add") { c ->
        val d = c.data; val p = c.int("client_id")?.let { c.client(it) } ?: c.profile
        val date = validDate(c.txt("measured_at"))
        val weight = c.dbl("weight")?.takeIf { it > 0 }; val fat = c.dbl("body_fat")?.takeIf { it > 0 }
        val body = StubData.BODY_KEYS.mapNotNull { k -> c.dbl(k)?.takeIf { it > 0 }?.let { k to it } }.toMap()
        val editId = c.int("edit_id")
        val missing = StubError(404, "Măsurătoarea nu a fost găsită.")
        when {
            editId == null -> {
                if (weight == null && fat == null && body.isEmpty()) throw StubError(400, "Completează cel puțin o valoare.")
                if (weight != null || fat != null) d.weights += Weight(d.nextId(), p.id, date, weight, fat)
                if (body.isNotEmpty()) d.bodies += Body(d.nextId(), p.id, date, body.toMutableMap())
            }
            c.txt("type") == "body" -> d.bodies.firstOrNull { it.id == editId && it.profileId == p.id }?.apply {
                measuredAt = date; values.clear(); values.putAll(body) } ?: throw missing
            else -> d.weights.firstOrNull { it.id == editId && it.profileId == p.id }?.apply {
                measuredAt = date; this.weight = weight; bodyFat = fat } ?: throw missing
        }
        obj("ok" to true)
    }
    post("my_measurements_delete") { c ->
        val d = c.data; val id = c.int("id")
        val gone = if (c.txt("type") == "body") d.bodies.removeAll { it.id == id && d.canAccess(c.user, it.profileId) }
            else d.weights.removeAll { it.id == id && d.canAccess(c.user, it.profileId) }
        if (!gone) throw StubError(404, "Măsurătoarea nu a fost găsită.")
        obj("ok" to true)
    }
}
