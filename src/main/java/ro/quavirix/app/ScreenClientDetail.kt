/*
 * Shows one client's profile, workouts, measurements, notes and sessions, all taken from a single
 * client_get response held in detail. The local load runs when the id changes, from the retry
 * button, and as the onSaved callback of the note and measurement dialogs, so each save refreshes
 * the whole view. Workouts that are not yet completed get buttons to open a session or to edit in
 * the builder. The new-workout button opens the builder with this client preset. AddNoteSheet
 * keeps its own text, saving and error state and hands the save to AddNoteSheetSaveAction.
 */
package ro.quavirix.app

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientDetailScreen(nav: NavHostController, id: Int) {
    // Stays null until the first successful load. It decides between the spinner or error view and
    // the content.
    val detail = remember { mutableStateOf<ClientDetail?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val showNote = remember { mutableStateOf(false) }
    val showMeasure = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Each save reloads the whole view; a failed reload keeps what is on screen.
    suspend fun load() { try { detail.value = ClientDetail.fromJson(Api.get("client_get", mapOf("id" to "$id"))); err.value = null } catch (e: Exception) { err.value = e.message } }
    // Keyed on id, so when the screen is shown for another client the data loads again.
    LaunchedEffect(id) { load() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(detail.value?.client?.fullName ?: "Client", fontWeight = FontWeight.Bold) },
            navigationIcon = { NavIconButtonContent(nav)() }
        )
    }) { pad ->
        val d = detail.value
        // err is read only in this branch. A reload that fails while data is shown stores the
        // message, but the message does not appear.
        if (d == null) Box(Modifier.fillMaxSize().padding(pad)) {
            if (err.value != null) EmptyState(Icons.Filled.Person, "Eroare", err.value, "Încearcă din nou") { scope.launch { load() } }
            else LoadingBox()
        } else Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(14.dp)) {
            ClientSection("Profil") { ProfileDetails(d.client) }

            ClientSectionTitle("Antrenamente")
            Button(
                onClick = { nav.navigate("builder?clientId=$id&editId=0") },
                colors = ButtonDefaults.buttonColors(containerColor = orange),
                modifier = Modifier.fillMaxWidth().height(44.dp)
            ) { Text("＋ Antrenament nou", color = Color.White, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(8.dp))
            if (d.workouts.isEmpty()) ClientMuted("Niciun antrenament.")
            d.workouts.forEach { w ->
                Column(Modifier.fillMaxWidth().cardStyle().clickable(onClick = NavigateToWorkout(nav, w)).padding(12.dp)) {
                    WorkoutRow(w)
                    // A finished workout can only be opened.
                    if (w.status != "COMPLETED") Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = CoachExecuteClick(nav, w)) { Text("▶ Deschide sesiunea") }
                        OutlinedButton(onClick = BuilderEditClick(nav, w)) { Text("Editează") }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            ClientSectionTitle("Măsurători", "＋ Măsurătoare") { showMeasure.value = true }
            // The empty text needs both lists to be empty. Weights and body measurements are
            // listed one after the other, not merged by date.
            if (d.weights.isEmpty() && d.bodyMeasurements.isEmpty()) ClientMuted("Nicio măsurătoare.")
            d.weights.forEach { m ->
                val parts = listOfNotNull(m.weight?.toDoubleOrNull()?.let { "${Theme.cleanNumber(it)} kg" },
                    m.bodyFat?.toDoubleOrNull()?.let { "${Theme.cleanNumber(it)}% grăsime" })
                ClientEntry(parts.joinToString(" · "), Fmt.display(m.measuredAt))
            }
            d.bodyMeasurements.forEach { b ->
                val parts = listOf("Piept" to b.chest, "Talie" to b.waist, "Șolduri" to b.hips, "Gât" to b.neck,
                    "Braț stâng" to b.leftArm, "Braț drept" to b.rightArm, "Coapsă stângă" to b.leftThigh, "Coapsă dreaptă" to b.rightThigh)
                    .mapNotNull { (label, v) -> v?.toDoubleOrNull()?.let { "$label ${Theme.cleanNumber(it)}" } }
                ClientEntry(parts.joinToString(" · ") + " cm", Fmt.display(b.measuredAt))
            }

            ClientSectionTitle("Note", "＋ Notă") { showNote.value = true }
            if (d.notes.isEmpty()) ClientMuted("Nicio notă.")
            // A missing note text shows as empty, and a missing author shows as a dash.
            d.notes.forEach { n -> ClientEntry(n.content ?: "", "${n.authorEmail ?: "—"} · ${Fmt.timeAgo(n.createdAt)}") }

            ClientSectionTitle("Sesiuni")
            if (d.sessions.isEmpty()) ClientMuted("Nicio sesiune.")
            d.sessions.forEach { s ->
                ClientEntry(s.dayName ?: "Sesiune", "${Fmt.display(s.startedAt)} · ${Fmt.startAt(s.startedAt)} · Durată ${Fmt.duration(s.durationSeconds)}")
            }
            Spacer(Modifier.height(28.dp))
        }
    }

    // The dialogs are composed outside the Scaffold. onSaved reloads the whole screen, and the
    // last lambda closes the dialog by clearing its flag.
    if (showNote.value) AddNoteSheet(id, { load() }) { showNote.value = false }
    if (showMeasure.value) MeasurementSheet(id, null, null, { load() }) { showMeasure.value = false }
}

@Composable
private fun ClientSection(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp)) {
        Text(title, fontWeight = FontWeight.Bold, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        content()
    }
}

/** Titlul unei secțiuni, cu butonul de adăugare când secțiunea primește înregistrări noi. */
@Composable
private fun ClientSectionTitle(title: String, addLabel: String = "", onAdd: (() -> Unit)? = null) {
    // The add button appears only when onAdd is given. Without it, addLabel is not shown.
    Row(Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontWeight = FontWeight.Bold, fontSize = 17.sp, modifier = Modifier.weight(1f))
        onAdd?.let { TextButton(onClick = it) { Text(addLabel, color = accent) } }
    }
}

@Composable
private fun ClientEntry(text: String, sub: String) {
    Column(Modifier.fillMaxWidth().cardStyle().padding(12.dp)) {
        Text(text, fontWeight = FontWeight.SemiBold)
        Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun ClientMuted(text: String) = Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))

/** Notă nouă pentru client (client_add_note). */
@Composable
private fun AddNoteSheet(clientId: Int, onSaved: suspend () -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val content = remember { mutableStateOf("") }
    // The dialog leaves composition when it closes, so content, saving and error start fresh each
    // time it opens.
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Dismissing by tapping outside or pressing back calls onDismiss even while saving is true.
    // Only the confirm button is disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Notă nouă") },
        text = {
            Column {
                OutlinedTextField(content.value, AddNoteContentChange(content), label = { Text("Notă") },
                    minLines = 3, modifier = Modifier.fillMaxWidth())
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            TextButton(onClick = AddNoteSheetSaveAction(scope, clientId, onSaved, onDismiss, saving, error, content), enabled = !saving.value) {
                // The label comes from SaveButtonLabel, which reads the same saving state that
                // disables the button.
                with(SaveButtonLabel(saving)) { invoke() }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Renunță") } }
    )
}
