/*
 * Draws the workout list screen and the single-workout detail screen with Compose. The list loads
 * workouts once, filters them by the search text, and splits them into unfinished and COMPLETED
 * groups. Each group is bucketed by the Monday of its week, with newest weeks first. Delete and
 * duplicate are driven by nullable state holders: a non-null holder names the target workout and
 * opens its dialog. The detail screen fetches one workout by id, lists its exercises by order with
 * a target summary from targetLine, and shows buttons chosen by status and role; a tapped
 * thumbnail sets a URL that opens a full-screen viewer.
 */
package ro.quavirix.app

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutsScreen(nav: NavHostController) {
    // Holds the last successful load; the search filter, the sections and the empty or error
    // states are all derived from it on every recomposition.
    val list = remember { mutableStateOf<List<Workout>>(emptyList()) }
    val err = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    // While non-null, the delete confirmation is shown for this workout; a card's delete button
    // sets it, and the dialog buttons or dismissal clear it.
    val del = remember { mutableStateOf<Workout?>(null) }
    // While non-null, DuplicateDialog is shown for this workout; it is set only from cards in solo
    // mode, and its completion callback clears it.
    val dup = remember { mutableStateOf<Workout?>(null) }
    // Kept apart from err so that a failed delete shows a dialog without replacing the loaded list
    // with the full-screen error state.
    val actionErr = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Parsing errors from objs() or Workout.fromJson are caught along with network errors. A
    // failure only sets err when nothing is loaded yet, so a failed reload after a duplicate keeps
    // the old list on screen instead of the error state.
    suspend fun load() { try { list.value = Api.getArrayRaw("workouts_list").objs().map { Workout.fromJson(it) }; err.value = null } catch (e: Exception) { if (list.value.isEmpty()) err.value = e.message } }
    // Keyed on Unit, so the first load runs once when the screen enters composition, not on each
    // recomposition; later loads come from retry or duplicate.
    LaunchedEffect(Unit) { load() }
    // Matching ignores case and treats a null exerciseNames or workedGroups as empty. For example,
    // the query "ab" matches a workout whose workedGroups is "AB, legs" even if its title does not
    // contain it.
    val filtered = if (query.value.isBlank()) list.value else list.value.filter {
        it.displayTitle.contains(query.value, true) ||
            (it.exerciseNames ?: "").contains(query.value, true) ||
            (it.workedGroups ?: "").contains(query.value, true)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Antrenamente", fontWeight = FontWeight.Bold) }
            )
        },
        floatingActionButton = {
            if (Auth.isSolo()) {
                // The floating button and the full-width button below both open the builder for a
                // new workout. Both are shown only to solo users.
                FloatingActionButton(
                    onClick = BuilderNewClick(nav),
                    modifier = Modifier.size(56.dp)
                ) { Icon(Icons.Filled.Add, contentDescription = "Antrenament nou", tint = Color.White) }
            }
        }
    ) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The solo check is made again here because this button lives in the content,
            // separately from the floating button.
            if (Auth.isSolo()) {
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = BuilderNewClick(nav),
                    colors = ButtonDefaults.buttonColors(containerColor = orange),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    modifier = Modifier.fillMaxWidth().height(44.dp)
                ) { Text("＋ Antrenament nou", color = Color.White, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.height(12.dp))
            }
            OutlinedTextField(
                value = query.value,
                onValueChange = SearchQueryChanged(query),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Caută exerciţii, grupe…") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true
            )
            // The error dialog is placed inside the column, but AlertDialog opens in its own
            // window, so its position here does not affect the layout.
            Spacer(Modifier.height(10.dp))
            actionErr.value?.let { msg ->
                AlertDialog(
                    onDismissRequest = DismissActionErrorAction(actionErr),
                    confirmButton = { TextButton(onClick = DismissActionErrorAction(actionErr)) { Text("OK") } },
                    title = { Text("Eroare") },
                    text = { Text(msg) }
                )
            }
            // The error screen replaces the list only when nothing has loaded; its retry runs load
            // in the remembered scope, which is cancelled when the screen leaves composition.
            if (list.value.isEmpty() && err.value != null) {
                EmptyState(Icons.Filled.PlayArrow, "Eroare", err.value, "Încearcă din nou", { scope.launch { load() } })
            } else if (filtered.isEmpty()) {
                // The same no-results state covers both an empty account and a search with no
                // match; only the message changes, based on whether a query is present.
                EmptyState(Icons.Filled.Search, "Niciun rezultat", if (query.value.isBlank()) "Nu ai antrenamente încă." else "Nicio potrivire pentru „${query.value}”.", null, null)
            } else {
                // Any status other than exactly "COMPLETED", null included, puts a workout in the
                // active group.
                val active = filtered.filter { it.status != "COMPLETED" }
                val history = filtered.filter { it.status == "COMPLETED" }
                // groupBy keeps the incoming order within each week, and the sorted map orders the
                // week keys by compareByDescending, so the latest week comes first.
                val aw = active.groupBy { Fmt.weekMonday(it.workoutDate) }.toSortedMap(compareByDescending { it })
                val fw = history.groupBy { Fmt.weekMonday(it.workoutDate) }.toSortedMap(compareByDescending { it })
                // Keys are prefixed "ah"/"a" for active and "fh"/"f" for finished. LazyColumn
                // needs unique keys, and without the prefixes a week present in both groups would
                // collide.
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    if (aw.isNotEmpty()) {
                        item { Text("✏️ ÎN LUCRU", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp)) }
                        Theme.weekSections(aw).forEach { w->
                            item(key = "ah$w") { WeekHeaderItem(w, aw[w].orEmpty())(this) }
                            // Passing null for onDup when not solo makes WorkoutCard leave out the
                            // duplicate button.
                            items(aw[w].orEmpty(), key = { "a${it.id}" }) { wk->
                                WorkoutCard(wk, disabled = false, onOpen = { nav.navigate("workout/${wk.id}") }, onDelete = {del.value=wk},
                                    onDup = if(Auth.isSolo()) {{dup.value=wk}} else null)
                            }
                        }
                    }
                    if (fw.isNotEmpty()) {
                        // The header gets the whole filtered history list, not one week's slice.
                        item { HistoryHeader(history) }
                        Theme.weekSections(fw).forEach { w->
                            item(key = "fh$w") { WeekHeaderItem(w, fw[w].orEmpty())(this) }
                            // Finished workouts are drawn disabled, but they can still be opened,
                            // deleted and, in solo mode, duplicated.
                            items(fw[w].orEmpty(), key = { "f${it.id}" }) { wk->
                                WorkoutCard(wk, disabled = true, onOpen = { nav.navigate("workout/${wk.id}") }, onDelete = {del.value=wk},
                                    onDup = if(Auth.isSolo()) {{dup.value=wk}} else null)
                            }
                        }
                    }
                }
            }
        }
    }
    // The row is removed locally only once the delete call returns without throwing. On failure
    // the list is left unchanged and the message goes to actionErr; the target is cleared either way.
    del.value?.let { target ->
        AlertDialog(
            onDismissRequest = { del.value = null },
            confirmButton = { TextButton(onClick = DeleteWorkoutAction(scope, target, list, actionErr, del)) { Text("Şterge", color = MaterialTheme.colorScheme.error) } },
            dismissButton = { TextButton(onClick = DismissDeleteAction(del)) { Text("Renunță") } },
            title = { Text("Ștergi „${target.displayTitle}”?") },
            text = { Text("Acțiunea e definitivă.") }
        )
    }

    // Once duplication finishes, the dialog is closed and the list reloaded so the new copy
    // appears. A reload failure keeps the current list because it is not empty.
    dup.value?.let { target ->
        DuplicateDialog(target) {
            dup.value = null
            scope.launch { load() }
        }
    }
}

/** Cardul unui antrenament din listă, ca WorkoutItem; cele terminate apar estompate. */
@Composable
fun WorkoutCard(wk: Workout, disabled: Boolean, onOpen: () -> Unit, onDelete: (() -> Unit)?, onDup: (() -> Unit)?) {
    // Modifier order matters: alpha dims the whole card, and clickable comes before the inner
    // padding, so the padded area is tappable too.
    Column(Modifier.fillMaxWidth().cardStyle().alpha(if (disabled) 0.6f else 1f).clickable(onClick = onOpen).padding(12.dp)) {
        // The summary row is always drawn; only the action buttons below depend on the user's
        // mode.
        WorkoutRow(wk)
        // Edit actions are only offered in solo mode
        if (Auth.isSolo()) {
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null callback hides its button. In WorkoutsScreen onDelete is always set, so
                // in solo mode only the duplicate button can be missing.
                onDelete?.let { OutlinedButton(onClick = it) { Text("Șterge") } }
                onDup?.let { OutlinedButton(onClick = it) { Text("Dublează") } }
            }
        }
    }
    // The spacer sits outside the card column, so it separates cards without being dimmed or
    // tappable.
    Spacer(Modifier.height(8.dp))
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutDetailScreen(nav: NavHostController, id: Int) {
    // Null until the fetch succeeds; it is never reset to null, so it also marks whether anything
    // has loaded.
    val w = remember { mutableStateOf<Workout?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    // Holds the resolved image URL of the exercise picture to show full screen; null means the
    // viewer is closed.
    val photo = remember { mutableStateOf<String?>(null) }
    // Keyed on id, so moving to another workout fetches again; the id is sent as a string
    // parameter. On failure the previous value of w is kept and only err is set.
    LaunchedEffect(id) { try { w.value = Workout.fromJson(Api.get("workout_get", mapOf("id" to "$id"))) } catch (e: Exception) { err.value = e.message } }
    Scaffold(topBar = {
        TopAppBar(
            title = { WorkoutDetailTitle(w)() },
            navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Înapoi") } }
        )
    }) { pad ->
        val x = w.value
        // Three states are possible: error with no data, data, or neither while loading, in which
        // case the body draws nothing.
        if (x == null && err.value != null) Box(Modifier.fillMaxSize().padding(pad)) { EmptyState(Icons.Filled.PlayArrow, "Eroare", err.value, null, null) }
        else if (x != null) {
            Column(modifier = Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(14.dp)) {
                Row(modifier = Modifier.fillMaxWidth().cardStyle().padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Column {
                        Text(Fmt.dayName(x.workoutDate), fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        // The time is added only when Fmt.workoutTime returns a non-empty string,
                        // giving "date · time"; otherwise only the date is shown.
                        Text(Fmt.display(x.workoutDate) + (Fmt.workoutTime(x.workoutTime).takeIf { it.isNotEmpty() }?.let { " · $it" } ?: ""), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                    // The weighted spacer takes the free width, pushing the status badge to the
                    // right edge of the card.
                    Spacer(Modifier.weight(1f))
                    StatusBadge(x.status)
                }
                Spacer(Modifier.height(12.dp))
                // Blank notes are treated the same as missing ones, and the whole section with its
                // spacer is left out.
                x.notes?.takeIf { it.isNotBlank() }?.let { notes -> Text("Note", fontWeight = FontWeight.Bold); Text(notes, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp); Spacer(Modifier.height(12.dp)) }
                // Numbering follows the position after sorting by order, not order itself. For
                // example, order values 5 and 9 show as 1 and 2.
                x.exercises.sortedWith(WorkoutExerciseOrderComparator()).forEachIndexed { index, ex ->
                    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).cardStyle().padding(14.dp)) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // The circle shows the 1-based position in the sorted list.
                            Box(Modifier.size(30.dp).background(accent.copy(alpha = 0.12f), CircleShape), contentAlignment = Alignment.Center) { Text("${index + 1}", fontWeight = FontWeight.Bold, color = accent, fontSize = 13.sp) }
                            Spacer(Modifier.width(10.dp))
                            // The thumbnail and its spacer appear only when the exercise has an
                            // image. Tapping it stores the resolved URL to open the full-screen
                            // viewer.
                            ex.imageUrl?.let { photoPath ->
                                AsyncImage(
                                    model = Api.imageUrl(photoPath),
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.size(44.dp).background(accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp)).clickable(onClick = PhotoLoad(photoPath, photo))
                                )
                                // This spacer belongs to the image branch, so the gap after the
                                // number stays the same with or without a thumbnail.
                                Spacer(Modifier.width(10.dp))
                            }
                            Column {
                                // A missing name falls back to a generic label so the row always
                                // has a title.
                                Text(ex.name ?: "Exercițiu", fontWeight = FontWeight.Bold)
                                Text(targetLine(ex), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                                // The row holds at most one tag, present only when the exercise
                                // has a muscle group.
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) { ex.muscleGroup?.let { tag(Theme.muscleLabel(it)) } }
                            }
                        }
                        // Blank instructions are skipped along with their spacer, as with the
                        // notes.
                        ex.instructions?.takeIf { it.isNotBlank() }?.let { ins -> Spacer(Modifier.height(6.dp)); Text(ins, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Completed workouts only get a confirmation line; none of the start, session or
                // edit buttons are offered.
                if (x.status == "COMPLETED") {
                    Text("✅ Antrenament finalizat", color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold)
                } else {
                    // Start and continue share one button; the label switches to continue only for
                    // status "IN_PROGRESS".
                    if (Auth.isClientOrSolo()) {
                        Button(
                            onClick = StartWorkoutClick(nav, x),
                            colors = ButtonDefaults.buttonColors(containerColor = accent),
                            modifier = Modifier.fillMaxWidth().height(52.dp)
                        ) { Text(if (x.status == "IN_PROGRESS") "▶ Continuă antrenamentul" else "▶ Pornește antrenamentul", color = Color.White, fontWeight = FontWeight.Bold) }
                        Spacer(Modifier.height(8.dp))
                    }
                    // The session button needs a client id, because the coach route is built from it.
                    if (Auth.isTrainer() && x.clientId != null) {
                        Button(
                            onClick = CoachExecuteClick(nav, x),
                            colors = ButtonDefaults.buttonColors(containerColor = orange),
                            modifier = Modifier.fillMaxWidth().height(52.dp)
                        ) { Text("📝 Deschide sesiunea clientului", color = Color.White, fontWeight = FontWeight.Bold) }
                        Spacer(Modifier.height(8.dp))
                    }
                    // Editing is open to trainers and solo users; a client who is neither sees
                    // only the start button.
                    if (Auth.isTrainer() || Auth.isSolo()) {
                        OutlinedButton(onClick = BuilderEditClick(nav, x), modifier = Modifier.fillMaxWidth().height(48.dp)) { Text("✏️ Editează antrenamentul") }
                    }
                }
                Spacer(Modifier.height(28.dp))
            }
        }
    }

    // Copying the state into a local value lets the null check smart-cast it for the image model
    // below.
    val displayPhoto = photo.value
    if (displayPhoto != null) {
        // usePlatformDefaultWidth = false lets the dialog fill the screen instead of the default
        // dialog width.
        Dialog(
            onDismissRequest = PhotoUrlReset(photo),
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Tapping anywhere on the black backdrop and the system dismiss both call
            // PhotoUrlReset, so either closes the viewer.
            Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = PhotoUrlReset(photo)), contentAlignment = Alignment.Center) {
                AsyncImage(model = displayPhoto, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
                Text("Tap pentru închidere", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
            }
        }
    }
}

/**
 * Builds the one-line target summary from the fields that are present. For example, sets 3, reps
 * 10, weight "0" and rest 60 give "3 serii · 10 repetări · pauză 60s": the zero weight is dropped
 * by the > 0 check.
 */
private fun targetLine(ex: WorkoutExercise): String {
    val parts = ArrayList<String>()
    // Sets and reps are added whenever non-null, even when zero, unlike the fields below.
    ex.sets?.let { parts.add("$it serii") }; ex.targetReps?.let { parts.add("$it repetări") }
    ex.targetWeight?.toDoubleOrNull()?.takeIf { it > 0 }?.let { parts.add("${Theme.cleanNumber(it)} kg") }
    ex.durationSeconds?.takeIf { it > 0 }?.let { parts.add("${it}s") }
    // The distance follows the same rule as the weight: it must parse as a number and be positive
    // to appear.
    ex.distanceMeters?.toDoubleOrNull()?.takeIf { it > 0 }?.let { parts.add("${Theme.cleanNumber(it)} m") }
    ex.restSeconds?.takeIf { it > 0 }?.let { parts.add("pauză ${it}s") }
    // The dash stands in when no field qualifies, so the line is never empty.
    return if (parts.isEmpty()) "—" else parts.joinToString(" · ")
}
