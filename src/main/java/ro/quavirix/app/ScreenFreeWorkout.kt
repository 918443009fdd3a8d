/*
 * Builds the free-workout screen: one composable keeps all screen state in remembered mutable
 * state holders and passes those holders to top-level helpers, which read and write them from
 * click handlers and coroutines. A one-time load fills the session, the exercise library and the
 * ids, and the retry action on the error view runs it again. The body shows a spinner, an error
 * view or a scrolling column with the current session's exercises and sets, an add-exercise form
 * and a finish button. The photo overlay, the exercise picker, the rest popup and the two finish
 * dialogs are drawn after the Scaffold, each shown only while its own flag or value is set.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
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

/**
 * Takes only the navigation controller, which is used to pop back from the top bar and from the
 * finished dialog. All other state is created here with plain remember, so it lasts only while the
 * screen stays in composition and is rebuilt by the initial load each time the screen is entered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FreeWorkoutScreen(nav: NavHostController) {
    // Starts true so the first frame shows the spinner instead of an empty content column before
    // the load has run.
    val loading = remember { mutableStateOf(true) }
    // A non-null message replaces the whole body with the error view, but this is checked only
    // once loading is false.
    val error = remember { mutableStateOf<String?>(null) }
    // A null session shows the empty-state card and hides the finish button; the same holder is
    // passed to every action helper so their results show up here.
    val session = remember { mutableStateOf<Session?>(null) }
    // Kept apart from the session object and handed to the load, the set, exercise and finish
    // helpers and the rest-stop call.
    val sessionId = remember { mutableStateOf<Int?>(null) }
    // Per-action failures appear as a line of text under the add card, so unlike error they leave
    // the session view on screen.
    val actionError = remember { mutableStateOf<String?>(null) }
    // Holds the id of the set whose request is running; each row compares its own id against it,
    // so at most one row can show the busy state at a time.
    val busySet = remember { mutableStateOf<Int?>(null) }

    // The library list feeds the picker dialog; it stays empty until the load fills it.
    val exercises = remember { mutableStateOf<List<LibraryExercise>>(emptyList()) }
    // Type list and default type id are filled by the load, and the default id is later passed to
    // the add-exercise action.
    val types = remember { mutableStateOf<List<ExerciseType>>(emptyList()) }
    val defaultTypeId = remember { mutableStateOf(0) }
    // Add-exercise reveal state.
    val showPicker = remember { mutableStateOf(false) }
    // A non-null pick reveals the sets, reps, weight and rest fields and the add button under the
    // picker button.
    val picked = remember { mutableStateOf<LibraryExercise?>(null) }
    // Passed next to sessionId to the delete, complete, uncomplete, add-set and add-exercise
    // helpers.
    val workoutId = remember { mutableStateOf<Int?>(null) }
    // Form fields keep raw text; sets, reps and weight start empty while rest starts at "60".
    val sets = remember { mutableStateOf("") }
    val reps = remember { mutableStateOf("") }
    val weight = remember { mutableStateOf("") }
    val rest = remember { mutableStateOf("60") }
    // While true, the add button is disabled and its label comes from AddButtonLabel.
    val adding = remember { mutableStateOf(false) }

    // Only opens the confirmation; the finish request itself runs from that dialog's confirm
    // button.
    val showFinishConfirm = remember { mutableStateOf(false) }
    val finishing = remember { mutableStateOf(false) }
    // Set through the holder given to finish, it shows the summary dialog whose OK button leaves
    // the screen.
    val finished = remember { mutableStateOf(false) }
    // A non-null value opens the full-screen photo dialog; the same clear action is used for
    // dismiss and for tapping the image.
    val photoUrl = remember { mutableStateOf<String?>(null) }
    // Rest-period popup state; restRunning drives the popup.
    val restRunning = remember { mutableStateOf(false) }
    // Total and remaining seconds are what the rest popup displays; the completion callback,
    // adjustRest and stopRest all receive these holders.
    val restTotal = remember { mutableStateOf(0) }
    val restRemaining = remember { mutableStateOf(0) }
    // The summary dialog formats this value with Fmt.duration as the rest time for the finished
    // workout.
    val pauseAccum = remember { mutableStateOf(0) }
    val restEndAt = remember { mutableStateOf(0L) }
    // Keeps the running timer coroutine so it can be reached later, including by the disposal
    // effect when the screen leaves.
    val timerJob = remember { mutableStateOf<Job?>(null) }
    // Used for the notification permission check and handed to the set-completion callback and
    // stopRest.
    val context = LocalContext.current
    // Coroutines started from this scope are cancelled when the composable leaves composition, so
    // actions launched here end with the screen.
    val scope = rememberCoroutineScope()

    // Initial load.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once when the screen enters composition and not again on
        // recomposition.
        freeWorkoutScreenBootstrap(loading, error, exercises, types, defaultTypeId, workoutId, session, sessionId)
    }

    // Android 13+ notification permission.
    val notifPerm = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(), NotificationPermissionCallback
    )
    // POST_NOTIFICATIONS exists only from API 33, hence the version check; the request is launched
    // each time the screen enters composition while the permission is still not granted, and its
    // result goes to NotificationPermissionCallback.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) notifPerm.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    // The lambda must return a DisposableEffectResult; passing the holder, not its value, lets the
    // disposal see whatever job is current when the screen leaves.
    DisposableEffect(Unit) {
        TimerJobDisposable(timerJob)
    }

    // The branches are checked in order: loading, then error, then content, so an error never
    // shows while loading is still true.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Antrenament liber") },
                navigationIcon = { TextButton(onClick = { nav.popBackStack() }) { Text("Înapoi") } }
            )
        }
    ) { pad ->
        if (loading.value) {
            // The scaffold padding keeps the spinner clear of the top bar.
            Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
        } else if (error.value != null) {
            Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                // The retry action is built from the same holders as the initial load, so a retry
                // refills the same state through the screen scope.
                EmptyState(
                    icon = Icons.Filled.Bolt,
                    title = "Eroare",
                    message = error.value,
                    actionTitle = "Încearcă din nou",
                    action = FreeWorkoutBootstrapLauncher(scope, loading, error, exercises, types, defaultTypeId, workoutId, session, sessionId)
                )
            }
        } else {
            // Padding before verticalScroll keeps the scaffold inset fixed, while the 14dp padding
            // after it moves with the scrolled content.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .verticalScroll(rememberScrollState())
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // ── Active session ────────────────────────────────────────────
                val current = session.value
                // Reading session.value once into a local lets Kotlin smart-cast it and makes the
                // session card and the finish button below use the same snapshot.
                if (current != null) {
                    Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Filled.Bolt,
                                null,
                                Modifier.height(16.dp),
                                tint = Orange
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                "În desfășurare",
                                color = Orange,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.weight(1f))
                            // Completed and total set counts come straight from the session, for
                            // example "3 / 8 serii".
                            Text(
                                "${current.completedSets} / ${current.totalSets} serii",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // The fraction comes from SessionProgressFraction rather than being
                        // divided here.
                        LinearProgressIndicator(
                            progress = SessionProgressFraction(current),
                            modifier = Modifier.fillMaxWidth(),
                            color = Orange
                        )
                        Spacer(Modifier.height(10.dp))
                        // idx is the position after sorting, so the "1.", "2." prefixes follow the
                        // displayed order, not the server list order.
                        current.exercises.sortedWith(SessionExerciseOrderComparator()).forEachIndexed { idx, exercise ->
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp)
                                    .background(
                                        MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                                        RoundedCornerShape(10.dp)
                                    )
                                    .padding(10.dp)
                            ) {
                                // Header row: thumbnail, numbered name (falling back to a default
                                // label when the name is null), optional rest label and a delete
                                // button.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Thumbnail and name; tapping the photo opens it full-screen.
                                    AsyncImage(
                                        model = Api.imageUrl(exercise.imageUrl),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(40.dp)
                                            .background(Accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                                            .clickable(onClick = ExercisePhotoClick(exercise, photoUrl)),
                                        contentScale = ContentScale.Crop
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        "${idx + 1}. ${exercise.name ?: "Exercițiu"}",
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 14.sp,
                                        modifier = Modifier.weight(1f)
                                    )
                                    // The rest label shows only when restSeconds is non-null and
                                    // positive; null or 0 hides it.
                                    exercise.restSeconds?.let { rs ->
                                        if (rs > 0) {
                                            Text(
                                                "pauză ${rs}s",
                                                fontSize = 11.sp,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant
                                            )
                                        }
                                    }
                                    TextButton(
                                        onClick = {
                                            scope.launch {
                                                // Runs in the screen scope and reports through the
                                                // session, sessionId and actionError holders; no
                                                // busy flag is set for deletion.
                                                freeWorkoutScreenDeleteExercise(exercise, workoutId, session, sessionId, actionError)
                                            }
                                        },
                                        contentPadding = PaddingValues(horizontal = 8.dp)
                                    ) { Text("Ștergere") }
                                }
                                Spacer(Modifier.height(4.dp))
                                // Sets are sorted by set number, the number shown in each row's
                                // badge, so rows keep a stable order when the session is reloaded.
                                exercise.sets.sortedWith(SetNumberComparator()).forEach { result ->
                                    FreeSetRow(
                                        result = result,
                                        busy = busySet.value == result.id,
                                        onComplete = CompleteSetCallback(
                                            scope,
                                            result,
                                            exercise,
                                            busySet,
                                            actionError,
                                            workoutId,
                                            session,
                                            sessionId,
                                            context,
                                            restTotal,
                                            restRemaining,
                                            timerJob,
                                            restRunning,
                                            pauseAccum,
                                            restEndAt
                                        ),
                                        onUncomplete = UncompleteSetAction(scope, result, busySet, workoutId, session, sessionId, actionError)
                                    )
                                }
                                // Adds a set to this exercise through the same workout, session
                                // and error holders as the other row actions.
                                TextButton(
                                    onClick = AddSetAction(scope, exercise, workoutId, session, sessionId, actionError),
                                    contentPadding = PaddingValues(horizontal = 8.dp)
                                ) { Text("+ serie") }
                            }
                        }
                    }
                } else {
                    // No action is given here, so the card is only a hint pointing to the add form
                    // below.
                    EmptyState(
                        icon = Icons.Filled.Bolt,
                        title = "Niciun antrenament liber activ",
                        message = "Alege primul exercițiu mai jos — antrenamentul se creează automat și îl finalizezi când vrei tu."
                    )
                }

                // ── Add exercise ──────────────────────────────────────────────
                Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp)) {
                    Text("Adaugă exercițiu", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(10.dp))
                    val pickedExercise = picked.value
                    // ExerciseButtonLabel returns a lambda that is invoked with this RowScope as
                    // receiver, so the label's content is laid out inside the button's row.
                    Button(
                        onClick = ShowPickerAction(showPicker),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Accent)
                    ) { ExerciseButtonLabel(pickedExercise, session)(this) }

                    // The four fields and the add button exist only after an exercise is picked
                    // from the dialog.
                    if (pickedExercise != null) {
                        Spacer(Modifier.height(10.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // KeyboardType.Number only selects the on-screen keyboard and does not
                            // filter typed text; what is stored is decided by the change listener.
                            OutlinedTextField(
                                value = sets.value,
                                onValueChange = SetsChangeListener(sets),
                                label = { Text("Serii") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                                modifier = Modifier.weight(1f)
                            )
                            OutlinedTextField(
                                value = reps.value,
                                onValueChange = RepsChangeListener(reps),
                                label = { Text("Repetări") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                                modifier = Modifier.weight(1f)
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Weight uses the decimal keyboard so fractional values can be typed,
                            // unlike the other three fields.
                            OutlinedTextField(
                                value = weight.value,
                                onValueChange = WeightChangeListener(weight),
                                label = { Text("Greutate") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                singleLine = true,
                                modifier = Modifier.weight(1f)
                            )
                            OutlinedTextField(
                                value = rest.value,
                                onValueChange = RestChangeListener(rest),
                                label = { Text("Pauză (s)") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                                modifier = Modifier.weight(1f)
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        // Disabled while adding is true, which keeps a second add request from
                        // starting from this button while one is running.
                        Button(
                            // The helper gets the field state holders. Parsing the raw strings,
                            // launching and clearing the form afterwards are left to it.
                            onClick = AddExerciseAction(
                                scope,
                                picked,
                                adding,
                                actionError,
                                workoutId,
                                sessionId,
                                defaultTypeId,
                                sets,
                                reps,
                                weight,
                                rest,
                                session
                            ),
                            enabled = !adding.value,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                        ) { AddButtonLabel(adding)(this) }
                    }
                }

                // Shows only the latest action error; whichever helper sets or clears the holder
                // decides how long it stays.
                actionError.value?.let { msg ->
                    Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }

                // Shown only when a session exists and enabled only when it has at least one set,
                // so a session with totalSets 0 cannot be finished.
                if (current != null) {
                    Spacer(Modifier.height(6.dp))
                    Button(
                        onClick = ShowFinishConfirmAction(showFinishConfirm),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        enabled = current.totalSets > 0,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                    ) { Text("Finalizează") }
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    // Full-screen exercise photo overlay (tap to close).
    photoUrl.value?.let { url ->
        Dialog(onDismissRequest = ClearPhotoAction(photoUrl), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // usePlatformDefaultWidth = false lets the dialog take the full screen width; the
            // black box catches taps anywhere to close it.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable(onClick = ClearPhotoAction(photoUrl)),
                contentAlignment = Alignment.Center
            ) {
                // Fit shows the whole photo inside the screen, whereas the thumbnail uses Crop to
                // fill its 40dp square.
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                Text(
                    "Tap pentru închidere",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 24.dp)
                )
            }
        }
    }

    // Exercise picker.
    if (showPicker.value) {
        // Picking closes the picker and sets picked, which reveals the form fields in the add
        // card.
        ExercisePickerDialog(exercises = exercises.value, onDismiss = { showPicker.value = false }, onPick = { ex: LibraryExercise ->
            showPicker.value = false
            picked.value = ex
        })
    }

    // Rest-period popup.
    if (restRunning.value) {
        // Adjustments pass a seconds delta to adjustRest with the running, remaining, total and
        // end-time holders; skipping calls stopRest with its last flag set to true.
        RestPopupDialog(
            remaining = restRemaining.value,
            total = restTotal.value,
            onAdjust = { delta -> adjustRest(restRunning, restRemaining, restTotal, restEndAt, delta) },
            onSkip = { stopRest(context, scope, restTotal, restRemaining, timerJob, restRunning, pauseAccum, sessionId, true) }
        )
    }

    // Finish confirmation.
    if (showFinishConfirm.value) {
        // Confirming calls finish with the flag holders, leaving it to finish to close this dialog
        // and set finished; "Nu" or dismissing only clears the flag.
        AlertDialog(
            onDismissRequest = { showFinishConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    finish(scope, sessionId, finishing, actionError, showFinishConfirm, finished)
                }) { Text("Finalizează") }
            },
            dismissButton = { TextButton(onClick = { showFinishConfirm.value = false }) { Text("Nu") } },
            title = { Text("Finalizezi antrenamentul liber?") },
            text = {
                Text("Totalurile se calculează din exercițiile și seriile reale.")
            }
        )
    }

    // onDismissRequest is empty, so back presses and outside taps do not close it; OK is the only
    // way out and it also pops the screen, and the completed count falls back to 0 when the
    // session is null.
    if (finished.value) {
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(onClick = {
                    finished.value = false
                    nav.popBackStack()
                }) { Text("OK") }
            },
            title = { Text("Antrenament finalizat ✅") },
            text = {
                Text(
                    "Serii completate: ${session.value?.completedSets ?: 0}" +
                        "\nPauze: ${Fmt.duration(pauseAccum.value)}" +
                        "\nÎl găsești în istoric."
                )
            }
        )
    }
}
