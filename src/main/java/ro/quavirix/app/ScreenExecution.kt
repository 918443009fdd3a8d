/*
 * Runs one planned workout. It starts or resumes the session on the server, shows the session's
 * exercises and sets, and lets the user type reps and weight and mark each set done. It also shows
 * a rest countdown popup and a finish flow with a confirmation dialog and a summary.
 * ExecutionScreen owns all of its state as remembered MutableState values and passes them to
 * handler objects such as SetCompleteHandler, FinishClickAction and StopRestAction, so those
 * handlers write into the same state the UI reads. loadSession fills session, headerTitle and
 * error. sessionTargetLine and ExecutionSetRow turn each exercise and set into text and input
 * rows.
 */
package ro.quavirix.app

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs a planned workout (route execute/{id}?coach={clientId}). With [coachClientId] a trainer runs
 * the session of that client: every request goes through buildCoachJson.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExecutionScreen(nav: NavHostController, workoutId: Int, coachClientId: Int?) {
    // Stays null until loadSession succeeds; while it is null and no error is set, the screen
    // shows the spinner.
    val session = remember { mutableStateOf<Session?>(null) }
    val headerTitle = remember { mutableStateOf("Antrenament") }
    val error = remember { mutableStateOf<String?>(null) }
    // Errors from set and finish actions appear inline above the finish button. The load error in
    // error instead replaces the whole body.
    val actionError = remember { mutableStateOf<String?>(null) }
    // Holds the id of the set whose completion is in progress; the row whose set id matches gets
    // its check button disabled.
    val busy = remember { mutableStateOf<Int?>(null) }
    // Typed text per set id: (reps, weight).
    val inputs = remember { mutableStateOf<Map<Int, Pair<String, String>>>(emptyMap()) }
    val showFinishConfirm = remember { mutableStateOf(false) }
    // Once true, the summary dialog is shown over the screen.
    val finished = remember { mutableStateOf(false) }
    // Used only in the summary, where the duration line is hidden unless the value is positive.
    val summaryDuration = remember { mutableStateOf<Int?>(null) }
    val photoUrl = remember { mutableStateOf<String?>(null) }
    // Rest timer state. restRunning shows the popup, and restTotal and restRemaining feed its
    // display. pauseAccum is the pause total printed in the summary, and restEndAt is passed to
    // the adjust handler. The set, skip and finish handlers all receive the same values.
    val restRunning = remember { mutableStateOf(false) }
    val restTotal = remember { mutableStateOf(0) }
    val restRemaining = remember { mutableStateOf(0) }
    val pauseAccum = remember { mutableStateOf(0) }
    val restEndAt = remember { mutableStateOf(0L) }
    // Holds the countdown coroutine's Job so the handlers and TimerJobDisposable all work on the
    // same running timer.
    val timerJob = remember { mutableStateOf<Job?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyed on both ids, so opening another workout or client in the same composition reloads the
    // session. The previous session stays on screen until the new one replaces it.
    LaunchedEffect(workoutId, coachClientId) { loadSession(workoutId, coachClientId, session, headerTitle, error) }

    // Android 13+: the end-of-rest beep comes with a notification permission request, as on the free workout.
    val notifPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), ExecutionNotifLauncherResult)
    // Asks only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, and only if
    // it is not already granted. It asks once per entry into composition.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) notifPerm.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }
    // With the Unit key, the effect's disposal comes only when the screen leaves composition.
    // TimerJobDisposable receives timerJob for that moment.
    DisposableEffect(Unit) { TimerJobDisposable(timerJob) }

    // ExecutionScreenHeader(headerTitle) and ExecutionScreenBackButton(nav) return composable
    // lambdas that are invoked in place with ().
    Scaffold(
        topBar = { TopAppBar(title = { ExecutionScreenHeader(headerTitle)() }, navigationIcon = { ExecutionScreenBackButton(nav)() }) }
    ) { pad ->
        val current = session.value
        // The load error takes precedence over the spinner, and the workout body appears only with
        // a session and no error.
        when {
            error.value != null -> Box(Modifier.fillMaxSize().padding(pad)) {
                // The error is cleared before relaunching, so the when shows the spinner, or a
                // session already loaded, while loadSession runs.
                EmptyState(Icons.Filled.Bolt, "Eroare", error.value, "Încearcă din nou", {
                    error.value = null
                    scope.launch { loadSession(workoutId, coachClientId, session, headerTitle, error) }
                })
            }
            current == null -> Box(Modifier.fillMaxSize().padding(pad)) { LoadingBox() }
            else -> Column(
                Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // ── Progress ─────────────────────────────────────────────────
                Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Bolt, null, Modifier.height(16.dp), tint = Orange)
                        Spacer(Modifier.width(6.dp))
                        Text("În desfășurare", color = Orange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.weight(1f))
                        Text("${current.completedSets} / ${current.totalSets} serii", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    // ExecutionScreenProgress supplies the Float the bar fills, on the indicator's
                    // 0 to 1 scale.
                    LinearProgressIndicator(progress = ExecutionScreenProgress(current), modifier = Modifier.fillMaxWidth(), color = Orange)
                }

                // ── Exercises, by order ──────────────────────────────────────
                current.exercises.sortedWith(ExerciseOrderComparator()).forEachIndexed { idx, ex ->
                    Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The thumbnail and its spacer appear only for exercises with an
                            // image. Tapping it runs ExecutionScreenLoadPhoto with photoUrl, and a
                            // non-null photoUrl opens the full-screen dialog further down.
                            ex.imageUrl?.let { imagePath ->
                                AsyncImage(
                                    model = Api.imageUrl(imagePath),
                                    contentDescription = null,
                                    modifier = Modifier.size(44.dp).background(Accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                                        .clickable(onClick = ExecutionScreenLoadPhoto(imagePath, photoUrl)),
                                    contentScale = ContentScale.Crop
                                )
                                Spacer(Modifier.width(10.dp))
                            }
                            Column(Modifier.weight(1f)) {
                                // idx counts positions after sorting, so the numbering follows
                                // ExerciseOrderComparator, not the server's order; a missing name
                                // shows a generic label.
                                Text("${idx + 1}. ${ex.name ?: "Exercițiu"}", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                                Text(sessionTargetLine(ex), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            }
                        }
                        // Notes and instructions render only when non-blank, each with its own
                        // spacer, so an absent one leaves no gap.
                        ex.notes?.takeIf { it.isNotBlank() }?.let { Spacer(Modifier.height(6.dp)); Text(it, fontSize = 13.sp) }
                        ex.instructions?.takeIf { it.isNotBlank() }?.let {
                            Spacer(Modifier.height(4.dp)); Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(6.dp))
                        // Each set row gets its own SetCompleteHandler, which carries every piece
                        // of state it may update, including the rest-timer and reload state.
                        ex.sets.sortedWith(SetNumberComparator()).forEach { set ->
                            ExecutionSetRow(
                                set, ex, inputs, busy.value == set.id,
                                SetCompleteHandler(
                                    scope, set, ex, busy, actionError, coachClientId, workoutId, session, headerTitle, error, inputs,
                                    context, restTotal, restRemaining, timerJob, restRunning, pauseAccum, restEndAt
                                )
                            )
                        }
                    }
                }

                // The message stays until the close button clears it through
                // ExecutionScreenClearError.
                actionError.value?.let { msg ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        IconButton(onClick = ExecutionScreenClearError(actionError)) { Icon(Icons.Filled.Close, "Închide") }
                    }
                }

                // FinishClickAction receives the current session together with the finish and rest
                // state and showFinishConfirm, the flag that opens the confirmation dialog below.
                Button(
                    onClick = FinishClickAction(
                        current, scope, coachClientId, summaryDuration, context, restTotal, restRemaining, timerJob, restRunning,
                        pauseAccum, session, finished, actionError, showFinishConfirm
                    ),
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                ) { Text("Finalizează") }
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    // Full-screen exercise photo (tap to close).
    photoUrl.value?.let { url ->
        Dialog(onDismissRequest = ClearPhotoUrlAction(photoUrl), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = ClearPhotoUrlAction(photoUrl)), contentAlignment = Alignment.Center) {
                // Fit keeps the whole photo visible, with black around it where the aspect ratios
                // differ.
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                Text("Tap pentru închidere", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
            }
        }
    }

    // The popup is shown only while restRunning is true. Its adjust and skip handlers share the
    // rest state with the set handlers.
    if (restRunning.value) {
        RestPopupDialog(
            remaining = restRemaining.value,
            total = restTotal.value,
            onAdjust = RestAdjustHandler(restRunning, restRemaining, restTotal, restEndAt),
            onSkip = StopRestAction(context, scope, restTotal, restRemaining, timerJob, restRunning, pauseAccum, session)
        )
    }

    // s is read at composition; with no session loaded, the dialog counts fall back to 0.
    if (showFinishConfirm.value) {
        val s = session.value
        AlertDialog(
            onDismissRequest = ExecutionFinishConfirmDismiss(showFinishConfirm),
            confirmButton = {
                TextButton(onClick = FinishConfirmAction(
                    scope, showFinishConfirm, session, coachClientId, context, restTotal, restRemaining, timerJob, restRunning,
                    pauseAccum, finished, actionError
                )) { Text("Finalizează") }
            },
            dismissButton = { TextButton(onClick = ExecutionFinishConfirmDismiss(showFinishConfirm)) { Text("Nu") } },
            title = { Text("Finalizezi antrenamentul?") },
            text = { Text("Ai completat ${s?.completedSets ?: 0} din ${s?.totalSets ?: 0} serii. Seriile rămase nu se mai salvează.") }
        )
    }

    // In the summary, the duration line appears only for a positive summaryDuration, while the
    // pause line is always shown, even when pauseAccum is 0.
    if (finished.value) {
        // Only OK closes it, and OK also leaves the finished workout.
        AlertDialog(
            onDismissRequest = FinishedDialogNoDismiss,
            confirmButton = { TextButton(onClick = ExecutionScreenClose(nav, finished)) { Text("OK") } },
            title = { Text("Antrenament finalizat ✅") },
            text = {
                Text(
                    "Serii completate: ${session.value?.completedSets ?: 0} / ${session.value?.totalSets ?: 0}" +
                        (summaryDuration.value?.takeIf { it > 0 }?.let { "\nDurată: ${Fmt.duration(it)}" } ?: "") +
                        "\nPauze: ${Fmt.duration(pauseAccum.value)}" +
                        "\nÎl găsești în istoric."
                )
            }
        )
    }
}

/** The exercise's prescription as its has_* flags allow: "4 serii · 8 repetări · 60 kg · pauză 90s". */
internal fun sessionTargetLine(ex: SessionExercise): String {
    // Each has_* flag adds one part, in a fixed order: sets, reps, weight, duration, distance,
    // rest.
    val parts = ArrayList<String>()
    // The set count comes from the actual sets list, so it is shown whenever hasSets is true, even
    // as "0 serii".
    if (ex.hasSets) parts.add("${ex.sets.size} serii")
    // Reps has no positivity check, so a target of 0 still prints.
    if (ex.hasReps) ex.targetReps?.let { parts.add("$it repetări") }
    // Weight and distance arrive as strings; text that does not parse, or is not above 0, is
    // dropped.
    if (ex.hasWeight) ex.targetWeight?.toDoubleOrNull()?.takeIf { it > 0 }?.let { parts.add("${Theme.cleanNumber(it)} kg") }
    if (ex.hasDuration) ex.durationSeconds?.takeIf { it > 0 }?.let { parts.add("${it}s") }
    if (ex.hasDistance) ex.distanceMeters?.toDoubleOrNull()?.takeIf { it > 0 }?.let { parts.add("${Theme.cleanNumber(it)} m") }
    if (ex.hasRest) ex.restSeconds?.takeIf { it > 0 }?.let { parts.add("pauză ${it}s") }
    // For example, hasSets with 3 sets, hasReps with 10 and hasRest with 60 give "3 serii · 10
    // repetări · pauză 60s". With no parts the result is a dash.
    return if (parts.isEmpty()) "—" else parts.joinToString(" · ")
}

/**
 * One set: number badge, target, then either the actual result (done) or the weight and reps
 * fields the exercise tracks, prefilled with the target, and ✓.
 */
@Composable
internal fun ExecutionSetRow(
    set: SetResult,
    ex: SessionExercise,
    inputs: MutableState<Map<Int, Pair<String, String>>>,
    busy: Boolean,
    onComplete: (Int?, Double?) -> Unit,
) {
    val green = Color(0xFF2E7D32)
    // Text the user typed for this set takes precedence. Until they type, reps shows the target
    // count and weight shows the parsed target through Theme.cleanNumber, and each is blank when
    // no target exists.
    val reps = inputs.value[set.id]?.first ?: set.targetReps?.toString().orEmpty()
    val weight = inputs.value[set.id]?.second ?: set.targetWeight?.toDoubleOrNull()?.let { Theme.cleanNumber(it) }.orEmpty()
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(24.dp).background(if (set.completed) green.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surface, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text((set.setNumber ?: 0).toString(), color = if (set.completed) green else MaterialTheme.colorScheme.onSurface,
                fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(8.dp))
        // A timed exercise (no reps or weight) shows its duration as the target.
        val target = ex.durationSeconds?.takeIf { !ex.hasReps && !ex.hasWeight && ex.hasDuration && it > 0 }?.let { "${it}s" } ?: setTargetText(set)
        Text(target, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        // Completed sets show setActualText in place of the inputs, so their result cannot be
        // edited from this row.
        if (set.completed) {
            Text(setActualText(set), color = green, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        } else {
            // Only the fields the exercise tracks appear; with neither reps nor weight, the row
            // has only the check button.
            if (ex.hasWeight) {
                OutlinedTextField(
                    value = weight,
                    onValueChange = { inputs.value = inputs.value + (set.id to (reps to it)) },
                    modifier = Modifier.width(78.dp),
                    textStyle = MaterialTheme.typography.bodySmall,
                    placeholder = { Text("kg", fontSize = 12.sp) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                Spacer(Modifier.width(4.dp))
            }
            if (ex.hasReps) {
                OutlinedTextField(
                    value = reps,
                    onValueChange = { inputs.value = inputs.value + (set.id to (it to weight)) },
                    modifier = Modifier.width(68.dp),
                    textStyle = MaterialTheme.typography.bodySmall,
                    placeholder = { Text("reps", fontSize = 12.sp) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Spacer(Modifier.width(4.dp))
            }
            // Untracked fields are sent as null. Tracked ones are parsed after trimming, with a
            // comma accepted as the decimal mark, so "62,5" gives 62.5, while unparseable text
            // also sends null. The button is disabled while this set is busy.
            IconButton(
                onClick = {
                    onComplete(
                        if (ex.hasReps) reps.trim().toIntOrNull() else null,
                        if (ex.hasWeight) weight.trim().replace(",", ".").toDoubleOrNull() else null
                    )
                },
                enabled = !busy
            ) { Icon(Icons.Filled.Check, contentDescription = "Serie făcută", tint = green) }
        }
    }
}

/** Corpul unei cereri de execuție; când antrenorul rulează antrenamentul unui client adaugă client_id. */
internal fun buildCoachJson(coachClientId: Int?, block: JSONObject.() -> Unit): JSONObject =
    JSONObject().apply { if (coachClientId != null) put("client_id", coachClientId); block() }

/** Pornește sau reia sesiunea antrenamentului (session_start), apoi o citește (session_get). */
internal suspend fun loadSession(
    workoutId: Int,
    coachClientId: Int?,
    session: MutableState<Session?>,
    headerTitle: MutableState<String>,
    error: MutableState<String?>,
) {
    // session_start runs before session_get on every call, retries included. If the start call
    // throws, the get is skipped and only the error is set.
    try {
        Api.post("session_start", buildCoachJson(coachClientId, WorkoutStartBody(workoutId)))
        // NoExtraCoachFields adds nothing, so coachKeys holds client_id only for a coached
        // session. Its keys are merged into the query as strings, so workout 12 for client 7 gives
        // workout_id=12 and client_id=7.
        val coachKeys = buildCoachJson(coachClientId, NoExtraCoachFields)
        val query = mapOf("workout_id" to workoutId.toString()) + coachKeys.keys().asSequence().associateWith { coachKeys.get(it).toString() }
        val res = Api.get("session_get", query)
        // A missing id becomes 0 and a missing exercises array becomes an empty list.
        val s = Session(
            id = res.intOr("id") ?: 0,
            startedAt = res.str("started_at"),
            title = res.str("title"),
            exercises = (res.optJSONArray("exercises") ?: JSONArray()).objs().map { SessionExercise.fromJson(it) },
        )
        session.value = s
        // The header changes only when a title is returned; otherwise the previous one, initially
        // "Antrenament", stays.
        s.title?.let { headerTitle.value = it }
        // Clearing the error after a success keeps an earlier failure from hiding the session,
        // since the screen checks the error first.
        error.value = null
    } catch (e: Exception) {
        // A null exception message leaves error null, so the screen stays on the spinner or on the
        // previous session.
        error.value = e.message
    }
}
