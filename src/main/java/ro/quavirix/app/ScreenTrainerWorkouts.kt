/*
 * Shows the trainer's workouts across clients, loaded once when the screen first composes, with
 * open, run, edit, duplicate and delete actions on each card. TrainerWorkoutsScreen owns all state
 * in remembered holders and passes them down: TrainerWorkoutCard only writes deleteTarget or
 * duplicateTarget, and a non-null target is what brings up the matching dialog below the Scaffold.
 * The initial load, the retry and the reload after duplicating all fill the same workouts and
 * error holders. TrainerWorkoutRepository.load is the fetch behind them: it replaces the list on
 * success and only records the error message on failure.
 */
package ro.quavirix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch

/** Antrenamentele clienților, cu numele clientului: deschide, sesiune, editează, dublează, șterge. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrainerWorkoutsScreen(nav: NavHostController) {
    // These holders use remember, not rememberSaveable, so they survive recomposition but a
    // configuration change starts from an empty list and reloads.
    val workouts = remember { mutableStateOf<List<Workout>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val deleteTarget = remember { mutableStateOf<Workout?>(null) }
    val duplicateTarget = remember { mutableStateOf<Workout?>(null) }
    val actionError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, the effect runs once per entry into composition; loading turns false only
    // after the load call returns, so the spinner covers the whole first fetch.
    LaunchedEffect(Unit) { LoadWorkoutsEffect(workouts, error)(this); loading.value = false }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Antrenamente", fontWeight = FontWeight.Bold) }) },
        floatingActionButton = {
            // The client is picked inside the builder.
            FloatingActionButton(onClick = BuilderNewClick(nav), containerColor = Accent) { Icon(Icons.Filled.Add, contentDescription = "Antrenament nou", tint = Color.White) }
        }
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 14.dp)) {
            val list = workouts.value
            // The order of the branches matters: an error wins over a non-empty list, so a failed
            // reload hides rows that were already loaded behind the error box.
            when {
                loading.value -> LoadingBox()
                error.value != null -> EmptyState(Icons.Filled.Refresh, "Eroare", error.value, "Încearcă din nou") {
                    // Runs on the screen's scope, so leaving the screen cancels a retry still in
                    // flight.
                    scope.launch { loadWorkoutsAction(workouts, error) }
                }
                list.isEmpty() -> EmptyState(Icons.Filled.FitnessCenter, "Niciun antrenament", "Clienții tăi nu au antrenamente încă.")
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(top = 10.dp, bottom = 80.dp)) {
                    // LazyColumn requires keys to be unique within the list, so two workouts
                    // mapping to the same key through WorkoutIdKey would throw during layout.
                    items(list, key = WorkoutIdKey, contentType = NoContentType) { w ->
                        TrainerWorkoutCard(nav, w, deleteTarget, duplicateTarget)
                    }
                }
            }
        }
    }
    // actionError is handed to WorkoutDeleteAction below; any non-null message keeps this dialog
    // up until OK or dismiss sets it back to null.
    actionError.value?.let { msg ->
        AlertDialog(
            onDismissRequest = DismissActionErrorAction(actionError),
            confirmButton = { TextButton(onClick = DismissActionErrorAction(actionError)) { Text("OK") } },
            title = { Text("Eroare") },
            text = { Text(msg) }
        )
    }
    // The dialog stays bound to the target captured here; confirming gives WorkoutDeleteAction the
    // scope and every holder it may update, including deleteTarget.
    deleteTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = ClearDeleteTargetAction(deleteTarget),
            confirmButton = {
                TextButton(onClick = WorkoutDeleteAction(scope, target, workouts, error, actionError, deleteTarget)) {
                    Text("Șterge", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = DismissDeleteAction(deleteTarget)) { Text("Renunță") } },
            title = { Text("Ștergi „${target.displayTitle}”?") },
            text = { Text("Acțiunea e definitivă.") }
        )
    }
    // The copy exists only on the server, so the list is fetched again once the dialog closes.
    duplicateTarget.value?.let { target ->
        DuplicateDialog(target) {
            // Clearing the target first removes the dialog at once, while the reload runs in the
            // background.
            duplicateTarget.value = null
            scope.launch { loadWorkoutsAction(workouts, error) }
        }
    }
}

/** A workout of a client: the client's name over WorkoutRow, then its actions. */
@Composable
private fun TrainerWorkoutCard(nav: NavHostController, w: Workout, deleteTarget: MutableState<Workout?>, duplicateTarget: MutableState<Workout?>) {
    // The outer bottom padding is applied before cardStyle and the click, so it acts as spacing
    // between cards; the inner 12dp sits inside the clickable area.
    Column(Modifier.padding(bottom = 8.dp).fillMaxWidth().cardStyle().clickable(onClick = WorkoutOpenClick(nav, w)).padding(12.dp)) {
        // The client name line appears only when the workout carries one, so cards without it
        // start directly with WorkoutRow.
        w.clientName?.let { Text(it, color = Accent, fontWeight = FontWeight.Bold, fontSize = 12.sp) }
        WorkoutRow(w)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // As in the detail screen, a completed workout is no longer run or edited.
            if (w.status != "COMPLETED") {
                // The session button also needs a client id, so a workout with none, even when not
                // completed, shows only the edit button.
                if (w.clientId != null) IconButton(onClick = CoachExecuteClick(nav, w)) { Icon(Icons.Filled.PlayArrow, "Deschide sesiunea clientului", tint = Orange) }
                IconButton(onClick = BuilderEditClick(nav, w)) { Icon(Icons.Filled.Edit, "Editează antrenamentul") }
            }
            // Duplicate and delete show for every status, including COMPLETED; both only set a
            // target, and the dialogs do the work.
            IconButton(onClick = WorkoutDuplicateClick(w, duplicateTarget)) { Icon(Icons.Filled.ContentCopy, "Dublează") }
            IconButton(onClick = WorkoutDeleteClick(w, deleteTarget)) { Icon(Icons.Filled.Delete, "Șterge", tint = MaterialTheme.colorScheme.error) }
        }
    }
}

/** Antrenamentele clienților antrenorului (workouts_list răspunde după rol). */
internal object TrainerWorkoutRepository {
    /**
     * On success the list is replaced and any earlier error cleared; on failure the old list is
     * kept. An exception with a null message leaves error null, so the screen falls through to the
     * list or empty state instead of the error box.
     */
    suspend fun load(workouts: MutableState<List<Workout>>, error: MutableState<String?>) {
        try {
            // Each JSON object of the raw array becomes one Workout, in server order.
            workouts.value = Api.getArrayRaw("workouts_list").objs().map { Workout.fromJson(it) }
            error.value = null
        } catch (e: Exception) {
            error.value = e.message
        }
    }
}
/**
 * Same signature as the repository call, so callers can pass the two holders without naming the
 * object.
 */
internal suspend fun loadWorkouts(workouts: MutableState<List<Workout>>, error: MutableState<String?>) = TrainerWorkoutRepository.load(workouts, error)
