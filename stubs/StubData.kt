// A small stand-in for the app's server (api.php), for the tests and the start command:
// the in-memory tables (plain rows other files may extend), the seed data and its accounts.
package ro.quavirix.stubs

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class User(val id: Int, var email: String, var password: String, var role: String, var status: String = "ACTIVE", var isDemo: Int = 0)

class Profile(
    val id: Int, val userId: Int, var firstName: String, var lastName: String, var phone: String? = null,
    var height: Double? = null, var gender: String? = null, var objective: String? = null, var dateOfBirth: String? = null,
    var audioRest: Int = 1, var trainerId: Int? = null, var businessName: String? = null,
)

class Exercise(val id: Int, val name: String, val muscleGroup: String, val instructions: String, val imageUrl: String)

class ExType(val id: Int, val code: String, val name: String, val flags: String) // flags: letters of s r w d m p (sets reps weight duration distance rest)

class Workout(
    val id: Int, var clientId: Int, var workoutDate: String, var workoutTime: String? = null, var title: String = "",
    var notes: String = "", var status: String = "SCHEDULED", var isFree: Int = 0,
)

class WorkoutEx(
    val id: Int, val workoutId: Int, var exerciseId: Int, var typeId: Int, var order: Int, var sets: Int = 3,
    var targetReps: Int? = null, var targetWeight: Double? = null, var durationSeconds: Int? = null, var distanceMeters: Double? = null,
    var restSeconds: Int? = null, var notes: String? = null, var setWeights: String? = null, var setReps: String? = null, var tempo: String? = null,
)

class Session(val id: Int, val workoutId: Int, val startedAt: LocalDateTime, var completedAt: LocalDateTime? = null, var pauseSeconds: Int = 0)

class SetRow(
    val id: Int, val sessionId: Int, val workoutExId: Int, var setNumber: Int, var targetReps: Int?, var targetWeight: Double?,
    var actualReps: Int? = null, var actualWeight: Double? = null, var status: String = "PENDING",
)

class Weight(val id: Int, val profileId: Int, var measuredAt: String, var weight: Double?, var bodyFat: Double? = null)

class Body(val id: Int, val profileId: Int, var measuredAt: String, val values: MutableMap<String, Double> = mutableMapOf())

class Note(val id: Int, val clientId: Int, val authorEmail: String, val content: String, val createdAt: LocalDateTime)

class Goal(val profileId: Int, var title: String, var unit: String, var startValue: Double, var targetValue: Double)

class Notice(val id: Int, val userId: Int, val type: String, val title: String, val message: String, var isRead: Int = 0, val createdAt: LocalDateTime)

val TS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun LocalDateTime.ts(): String = format(TS)
/** 63.0 → "63", 81.4 → "81.4". */
fun num(d: Double) = if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()

class StubData {
    companion object {
        const val SUPERADMIN_EMAIL = "admin@quavirix.test"; const val SUPERADMIN_PASSWORD = "admin123"
        const val TRAINER_EMAIL = "antrenor@quavirix.test"; const val TRAINER_PASSWORD = "antrenor123"
        const val CLIENT_EMAIL = "client@quavirix.test"; const val CLIENT_PASSWORD = "client123"
        const val CLIENT2_EMAIL = "client2@quavirix.test"; const val CLIENT2_PASSWORD = "client123"
        const val SOLO_EMAIL = "solo@quavirix.test"; const val SOLO_PASSWORD = "solo123"
        const val PENDING_EMAIL = "nou@quavirix.test"; const val PENDING_PASSWORD = "nou123"
        val BODY_KEYS = listOf("chest", "waist", "hips", "neck", "left_arm", "right_arm", "left_thigh", "right_thigh")
    }

    private var seq = 100
    fun nextId() = ++seq

    val users = mutableListOf<User>()
    val profiles = mutableListOf<Profile>()
    val exercises = mutableListOf<Exercise>()
    val types = mutableListOf<ExType>()
    val workouts = mutableListOf<Workout>()
    val workoutExs = mutableListOf<WorkoutEx>()
    val sessions = mutableListOf<Session>()
    val sets = mutableListOf<SetRow>()
    val weights = mutableListOf<Weight>()
    val bodies = mutableListOf<Body>()
    val notes = mutableListOf<Note>()
    val goals = mutableListOf<Goal>()
    val notices = mutableListOf<Notice>()

    fun today(): LocalDate = LocalDate.now()
    fun now(): LocalDateTime = LocalDateTime.now().withNano(0)

    // ---- lookups ----
    fun user(email: String) = users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    fun profileOf(u: User) = profiles.first { it.userId == u.id }
    fun profile(id: Int) = profiles.firstOrNull { it.id == id }
    fun userOf(p: Profile) = users.first { it.id == p.userId }
    fun workout(id: Int) = workouts.firstOrNull { it.id == id }
    fun exercise(id: Int) = exercises.firstOrNull { it.id == id }
    fun type(id: Int?) = types.firstOrNull { it.id == id } ?: types.first { it.code == "STRENGTH" }
    fun exsOf(w: Workout) = workoutExs.filter { it.workoutId == w.id }.sortedBy { it.order }
    fun sessionsOf(w: Workout) = sessions.filter { it.workoutId == w.id }
    /** The open session of a workout, else its latest one. */
    fun sessionOf(w: Workout) = sessionsOf(w).let { s -> s.lastOrNull { it.completedAt == null } ?: s.lastOrNull() }
    fun setsOf(s: Session) = sets.filter { it.sessionId == s.id }
    /** Trainer's clients: CLIENT profiles linked to the trainer (a superadmin sees every client). */
    fun clientsOf(u: User) = profiles.filter { p ->
        userOf(p).let { it.role == "CLIENT" && it.status == "ACTIVE" } && (u.role == "SUPERADMIN" || p.trainerId == u.id) }
    /** May [u] read and write the data of client profile [profileId]: their own, or their client's. */
    fun canAccess(u: User, profileId: Int) = profileOf(u).id == profileId ||
        (u.role == "ADMIN" || u.role == "SUPERADMIN") && clientsOf(u).any { it.id == profileId }

    fun notify(userId: Int, type: String, title: String, message: String, read: Int = 0) =
        Notice(nextId(), userId, type, title, message, read, now()).also { notices += it }

    /** Adds a workout with its exercise rows. */
    fun addWorkout(w: Workout, vararg rows: WorkoutEx): Workout { workouts += w; workoutExs += rows; return w }

    // ---- seed ----
    init { seed() }

    private fun account(email: String, password: String, role: String, first: String, last: String, status: String = "ACTIVE"): Profile {
        val u = User(nextId(), email, password, role, status).also { users += it }
        return Profile(nextId(), u.id, first, last).also { profiles += it }
    }

    private fun row(w: Int, exName: String, typeCode: String, order: Int, sets: Int, reps: Int?, weight: Double?, rest: Int? = 90,
                    duration: Int? = null, setWeights: String? = null) =
        WorkoutEx(nextId(), w, exercises.first { it.name == exName }.id, types.first { it.code == typeCode }.id, order, sets,
            reps, weight, duration, null, rest, setWeights = setWeights)

    /** A finished session for [w], every set done as prescribed. */
    private fun finish(w: Workout, start: LocalDateTime, minutes: Long, pause: Int) {
        val s = Session(nextId(), w.id, start, start.plusMinutes(minutes), pause).also { sessions += it }
        for (e in exsOf(w)) for (n in 1..e.sets)
            sets += SetRow(nextId(), s.id, e.id, n, e.targetReps, e.targetWeight, e.targetReps, e.targetWeight, "COMPLETED")
        w.status = "COMPLETED"
    }

    private fun seed() {
        val t = listOf("STRENGTH|Forță|srwp", "REPETITIONS|Repetări|srp", "BODYWEIGHT|Greutatea corpului|srp", "TIME|Timp|sdp",
            "DISTANCE|Distanță|dm", "CARDIO|Cardio|dm", "STRETCHING|Întinderi|sd")
        t.forEach { val (c, n, f) = it.split("|"); types += ExType(nextId(), c, n, f) }
        val catalogue = listOf(
            "CHEST|Împins la piept cu haltera|Coboară bara controlat până la piept și împinge exploziv.",
            "CHEST|Fluturări cu gantere|Brațele ușor îndoite, deschide lateral și revino strângând pieptul.",
            "CHEST|Flotări|Corpul drept, coboară până aproape de sol și împinge.",
            "BACK|Tracțiuni la bară|Prinde bara mai larg decât umerii și trage pieptul spre bară.",
            "BACK|Ramat cu haltera|Spatele drept, trage bara spre abdomen.",
            "LEGS|Genuflexiuni|Coboară cu șoldurile înapoi, genunchii în linie cu vârfurile.",
            "LEGS|Fandări|Pas mare înainte, coboară până la 90 de grade.",
            "LEGS|Presă pentru picioare|Împinge platforma fără să blochezi genunchii.",
            "SHOULDERS|Presă militară|Împinge haltera deasupra capului, abdomenul strâns.",
            "SHOULDERS|Ridicări laterale|Ridică ganterele lateral până la nivelul umerilor.",
            "BICEPS|Flexii cu haltera|Coatele lipite de corp, ridică bara controlat.",
            "TRICEPS|Extensii la helcometru|Coatele fixe, împinge în jos până la extensie completă.",
            "ABS|Plank|Sprijin pe antebrațe, corpul drept, ține poziția.",
            "ABS|Abdomene|Ridică trunchiul fără să tragi de ceafă.",
            "FULL_BODY|Alergare pe bandă|Ritm constant, respirație controlată.",
        )
        catalogue.forEach { val (g, n, i) = it.split("|"); val id = nextId(); exercises += Exercise(id, n, g, i, "img/exercises/$id.png") }

        account(SUPERADMIN_EMAIL, SUPERADMIN_PASSWORD, "SUPERADMIN", "Sorin", "Marin")
        val trainerP = account(TRAINER_EMAIL, TRAINER_PASSWORD, "ADMIN", "Andrei", "Popescu").apply { businessName = "Popescu Fitness"; phone = "0722000111" }
        val trainer = userOf(trainerP)
        val client = account(CLIENT_EMAIL, CLIENT_PASSWORD, "CLIENT", "Maria", "Ionescu").apply {
            trainerId = trainer.id; phone = "0733111222"; height = 168.0; gender = "FEMALE"; objective = "FAT_LOSS"; dateOfBirth = "1992-04-15"
        }
        val client2 = account(CLIENT2_EMAIL, CLIENT2_PASSWORD, "CLIENT", "Elena", "Dumitrescu").apply {
            trainerId = trainer.id; height = 172.0; gender = "FEMALE"; objective = "MUSCLE_GAIN"
        }
        val solo = account(SOLO_EMAIL, SOLO_PASSWORD, "SOLO", "Radu", "Georgescu").apply { height = 181.0; gender = "MALE"; objective = "STRENGTH" }
        account(PENDING_EMAIL, PENDING_PASSWORD, "CLIENT", "Ioana", "Stan", "PENDING").trainerId = trainer.id
        notify(userOf(client).id, "approval", "Cont aprobat", "Contul tău a fost aprobat. Bine ai venit!", read = 1)

        val d = today()
        // the client: one finished workout, one today, one in two days (planned by the trainer)
        val done = Workout(nextId(), client.id, d.minusDays(3).toString(), "18:00", "Piept și triceps")
        addWorkout(done, row(done.id, "Împins la piept cu haltera", "STRENGTH", 0, 3, 10, 40.0),
            row(done.id, "Extensii la helcometru", "STRENGTH", 1, 3, 12, 20.0, 60), row(done.id, "Flotări", "BODYWEIGHT", 2, 2, 15, null, 60))
        finish(done, d.minusDays(3).atTime(18, 5), 52, 300)
        val todayW = Workout(nextId(), client.id, d.toString(), "18:00", "Forță picioare", "Încălzire 10 minute înainte.")
        addWorkout(todayW, row(todayW.id, "Genuflexiuni", "STRENGTH", 0, 4, 8, 60.0, setWeights = "[50,55,60,60]"),
            row(todayW.id, "Fandări", "REPETITIONS", 1, 3, 12, null, 60), row(todayW.id, "Plank", "TIME", 2, 3, null, null, 45, duration = 45))
        val next = Workout(nextId(), client.id, d.plusDays(2).toString(), "08:30", "Spate și biceps")
        addWorkout(next, row(next.id, "Tracțiuni la bară", "BODYWEIGHT", 0, 3, 8, null), row(next.id, "Ramat cu haltera", "STRENGTH", 1, 3, 10, 45.0),
            row(next.id, "Flexii cu haltera", "STRENGTH", 2, 3, 12, 25.0, 60))
        for (w in listOf(done, todayW, next))
            notify(userOf(client).id, "WORKOUT", "Antrenament nou", "Antrenorul tău a programat „${w.title}” pentru ${w.workoutDate}.", read = if (w === done) 1 else 0)
        weights += Weight(nextId(), client.id, d.minusDays(40).toString(), 84.0, 25.0)
        weights += Weight(nextId(), client.id, d.minusDays(20).toString(), 82.6, 24.1)
        weights += Weight(nextId(), client.id, d.minusDays(3).toString(), 81.4, 23.5)
        bodies += Body(nextId(), client.id, d.minusDays(20).toString(), mutableMapOf("chest" to 96.0, "waist" to 78.0, "hips" to 102.0, "left_arm" to 30.0, "right_arm" to 30.5))
        notes += Note(nextId(), client.id, TRAINER_EMAIL, "Foarte bine săptămâna asta! Crește greutatea la genuflexiuni.", now().minusDays(1))
        goals += Goal(client.id, "Greutate țintă", "kg", 84.0, 76.0)

        val c2 = Workout(nextId(), client2.id, d.plusDays(1).toString(), "17:00", "Full body")
        addWorkout(c2, row(c2.id, "Genuflexiuni", "STRENGTH", 0, 3, 10, 40.0), row(c2.id, "Presă militară", "STRENGTH", 1, 3, 10, 20.0))
        notify(userOf(client2).id, "WORKOUT", "Antrenament nou", "Antrenorul tău a programat „${c2.title}” pentru ${c2.workoutDate}.")
        weights += Weight(nextId(), client2.id, d.minusDays(10).toString(), 63.0, 21.0)

        // the solo user: a finished workout last week and one tomorrow
        val s1 = Workout(nextId(), solo.id, d.minusDays(7).toString(), "07:00", "Împins")
        addWorkout(s1, row(s1.id, "Împins la piept cu haltera", "STRENGTH", 0, 3, 8, 80.0), row(s1.id, "Presă militară", "STRENGTH", 1, 3, 8, 50.0))
        finish(s1, d.minusDays(7).atTime(7, 0), 45, 240)
        val s2 = Workout(nextId(), solo.id, d.plusDays(1).toString(), null, "Tras")
        addWorkout(s2, row(s2.id, "Tracțiuni la bară", "BODYWEIGHT", 0, 4, 6, null), row(s2.id, "Alergare pe bandă", "CARDIO", 1, 1, null, null, null, duration = 900))
        weights += Weight(nextId(), solo.id, d.minusDays(7).toString(), 88.0)
    }
}
