/*
 * Builds a new workout or edits a stored one as a list of exercise rows. BuilderScreen keeps the
 * whole form in remembered states. Its load step fills the exercise library, the exercise types
 * and, for a trainer, the client list; when editing it also fills the stored workout, and a load
 * that succeeds leaves at least one row. BuilderItemCard draws each row with the fields its
 * exercise type allows and writes every change back through updateItem. Saving goes through
 * BuilderTopBarActions, which gets the same state objects.
 */
package ro.quavirix.app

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
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Builds a new workout (editId 0 or null) or edits workout editId. A trainer picks the client (a
 * positive clientId from the route preselects it); for a client or solo user it is their own profile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuilderScreen(nav: NavHostController, clientId: Int?, editId: Int?) {
    // A null, zero or negative editId means a new workout.
    val isEdit = editId != null && editId > 0
    val trainer = Auth.isTrainer()
    val loading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Order of choice: a positive route clientId wins. Otherwise a trainer starts with no client
    // and anyone else with Auth.clientProfileId. For example, clientId 0 for a trainer gives null.
    val pickedClient = remember { mutableStateOf(clientId?.takeIf { it > 0 } ?: if (trainer) null else Auth.clientProfileId) }
    val clients = remember { mutableStateOf<List<TrainerClient>>(emptyList()) }
    val clientMenu = remember { mutableStateOf(false) }
    val exercises = remember { mutableStateOf<List<LibraryExercise>>(emptyList()) }
    val types = remember { mutableStateOf<List<ExerciseType>>(emptyList()) }
    val items = remember { mutableStateOf<List<BuilderItem>>(emptyList()) }
    // Holds the index of the row the exercise picker is open for. Null keeps the picker closed.
    val pickerFor = remember { mutableStateOf<Int?>(null) }
    val title = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    // Starts as today's date in ISO yyyy-MM-dd form.
    val date = remember { mutableStateOf(LocalDate.now().toString()) }
    // useTime and time are kept apart, so choosing "Fără oră" hides the time but keeps the last
    // picked value.
    val useTime = remember { mutableStateOf(false) }
    val time = remember { mutableStateOf("") }
    val timeMenu = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Runs on first composition and again from the retry button. The first request that throws
    // stops the rest of the sequence and sets loadError, while values assigned before it stay.
    suspend fun load() {
        loading.value = true
        loadError.value = null
        try {
            exercises.value = loadLibrary()
            types.value = Api.getArrayRaw("exercise_types").objs().map { ExerciseType.fromJson(it) }
            if (trainer) {
                clients.value = loadClients()
                // A trainer plans only for their clients: their own profile id (BuilderNewClick) preselects nobody.
                if (clients.value.none { it.id == pickedClient.value }) pickedClient.value = null
            }
            if (isEdit) {
                // This runs after the trainer check. A stored clientId therefore replaces
                // pickedClient even when that id is not among the loaded clients.
                val w = Workout.fromJson(Api.get("workout_get", mapOf("id" to "$editId")))
                w.clientId?.let { pickedClient.value = it }
                title.value = w.title.orEmpty()
                notes.value = w.notes.orEmpty()
                // Only the first ten characters are kept, so a value with a time part keeps just
                // its yyyy-MM-dd prefix.
                w.workoutDate?.let { date.value = it.take(10) }
                // A null or blank stored time means the workout is shown as having no time.
                useTime.value = !w.workoutTime.isNullOrBlank()
                time.value = Fmt.workoutTime(w.workoutTime)
                // Rows follow WorkoutExerciseOrderComparator, not the order of the server's array.
                items.value = w.exercises.sortedWith(WorkoutExerciseOrderComparator()).map { builderItemOf(it) }
            }
            // This covers new workouts and edits with no exercises. AddStrengthItem is built and
            // invoked at once, so a form that loads successfully opens with at least one row.
            if (items.value.isEmpty()) AddStrengthItem(items, types)()
        } catch (e: Exception) { loadError.value = e.message }
        // Reached after success and after a caught failure, so the spinner ends either way.
        loading.value = false
    }
    LaunchedEffect(Unit) { load() }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (isEdit) "Editează antrenamentul" else "Antrenament nou", fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Înapoi") } },
            actions = {
                if (!loading.value && loadError.value == null)
                    with(BuilderTopBarActions(saving, pickedClient, items, scope, editId, nav, error, title, notes, date, useTime, time)) { invoke() }
            }
        )
    }) { pad ->
        if (loading.value) Box(Modifier.fillMaxSize().padding(pad)) { LoadingBox() }
        else if (loadError.value != null) Box(Modifier.fillMaxSize().padding(pad)) {
            EmptyState(Icons.Filled.FitnessCenter, "Eroare", loadError.value, "Încearcă din nou", { scope.launch { load() } })
        } else Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only trainers choose a client here. Other users keep the value preset in
            // pickedClient.
            if (trainer) Box {
                // If the picked id is not among the loaded clients, name is null and the button
                // asks for a choice.
                val name = clients.value.firstOrNull { it.id == pickedClient.value }?.fullName
                OutlinedButton(onClick = { clientMenu.value = true }, modifier = Modifier.fillMaxWidth()) { Text(name?.let { "Client: $it" } ?: "Alege clientul") }
                DropdownMenu(clientMenu.value, { clientMenu.value = false }) { ClientDropdownContent(clients, pickedClient, clientMenu) }
            }
            OutlinedTextField(title.value, BuilderTitleChangeHandler(title), label = { Text("Titlu") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(date.value, BuilderDateChangeHandler(date), label = { Text("Data (aaaa-ll-zz)") }, singleLine = true, modifier = Modifier.weight(1f))
                Box(Modifier.weight(1f)) {
                    OutlinedButton(onClick = BuilderTimeMenuOpener(timeMenu), modifier = Modifier.fillMaxWidth()) {
                        Text(if (useTime.value && time.value.isNotEmpty()) "Ora: ${time.value}" else "Fără oră")
                    }
                    DropdownMenu(timeMenu.value, { timeMenu.value = false }) {
                        DropdownMenuItem(text = { Text("Fără oră") }, onClick = { useTime.value = false; timeMenu.value = false })
                        // Picking a time both stores it and turns useTime on.
                        TIMES.forEach { t -> DropdownMenuItem(text = { Text(t) }, onClick = { time.value = t; useTime.value = true; timeMenu.value = false }) }
                    }
                }
            }
            OutlinedTextField(notes.value, NotesUpdater(notes), label = { Text("Note") }, minLines = 2, modifier = Modifier.fillMaxWidth())
            // Each card gets its index, and its callbacks use that index with updateItem to change
            // only their own row.
            items.value.forEachIndexed { idx, item -> BuilderItemCard(idx, item, items, types.value, pickerFor) }
            Button(
                onClick = AddStrengthItem(items, types),
                colors = ButtonDefaults.buttonColors(containerColor = orange),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) { Text("＋ Adaugă exercițiu", color = Color.White, fontWeight = FontWeight.Bold) }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        }
    }

    // The picker is composed outside the Scaffold, so it shows over the form whenever an index is
    // set. A pick replaces that row's exercise through SelectLibraryExercise and then closes the
    // picker.
    pickerFor.value?.let { i ->
        ExercisePickerDialog(exercises.value, ClosePicker(pickerFor)) { ex ->
            updateItem(items, i, SelectLibraryExercise(ex))
            ClosePicker(pickerFor)()
        }
    }
}

/** One exercise row: the exercise, its type, the fields the type's flags show and the advanced options. */
@Composable
private fun BuilderItemCard(idx: Int, item: BuilderItem, items: MutableState<List<BuilderItem>>, types: List<ExerciseType>, pickerFor: MutableState<Int?>) {
    val typeMenu = remember { mutableStateOf(false) }
    // Advanced options count as active when per-set weights or per-set reps are on, or when a
    // tempo is set.
    val advActive = item.weightProg || item.repsProg || item.tempo.isNotBlank()
    // The section starts open when it already holds values, for example an edited row with a
    // tempo. After that only the toggle row changes it.
    val advOpen = remember { mutableStateOf(advActive) }
    val type = types.firstOrNull { it.id == item.typeId }
    // Without a known type the fields of the default type (sets, reps, weight, rest) are shown.
    val flags = type ?: ExerciseType(item.typeId)
    Column(Modifier.fillMaxWidth().cardStyle().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${idx + 1}.", fontWeight = FontWeight.Bold, color = accent)
            Spacer(Modifier.width(8.dp))
            // The thumbnail shows only when the chosen exercise has an image. Tapping it opens the
            // picker for this row, just like the button.
            item.exercise?.imageUrl?.let { img ->
                AsyncImage(
                    model = Api.imageUrl(img), contentDescription = null, contentScale = ContentScale.Crop,
                    modifier = Modifier.size(40.dp).background(accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp)).clickable(onClick = ThumbnailPickerClick(idx, pickerFor))
                )
                Spacer(Modifier.width(8.dp))
            }
            OutlinedButton(onClick = SetPickerForIndex(idx, pickerFor), modifier = Modifier.weight(1f)) {
                Text(item.exercise?.displayName ?: "Alege exercițiul", maxLines = 1)
            }
            // Delete is offered only while more than one row exists, so the last row cannot be
            // removed.
            if (items.value.size > 1) TextButton(onClick = RemoveItemAt(items, idx)) { Text("Șterge") }
        }
        Box {
            Row(Modifier.clickable(onClick = OpenTypeMenu(typeMenu)).padding(vertical = 4.dp)) { TypeHintContent(type) }
            DropdownMenu(typeMenu.value, CloseTypeMenu(typeMenu)) {
                types.forEach { t ->
                    DropdownMenuItem(text = { Text(t.roName) }, onClick = { updateItem(items, idx) { it.copy(typeId = t.id) }; CloseTypeMenu(typeMenu)() })
                }
            }
        }
        // Fields are listed in a fixed order, and only those enabled by the type's flags appear.
        // Each one writes its raw text into the row without parsing it.
        val fields = buildList<BuilderField> {
            if (flags.hasSets) add(BuilderField("Serii", item.sets, KeyboardType.Number) { v -> updateItem(items, idx) { it.copy(sets = v) } })
            if (flags.hasReps) add(BuilderField("Repetări", item.reps, KeyboardType.Number) { v -> updateItem(items, idx) { it.copy(reps = v) } })
            if (flags.hasWeight) add(BuilderField("Greutate (kg)", item.weight, KeyboardType.Decimal) { v -> updateItem(items, idx) { it.copy(weight = v) } })
            if (flags.hasDuration) add(BuilderField("Durată (s)", item.duration, KeyboardType.Number) { v -> updateItem(items, idx) { it.copy(duration = v) } })
            if (flags.hasDistance) add(BuilderField("Distanță (m)", item.distance, KeyboardType.Decimal) { v -> updateItem(items, idx) { it.copy(distance = v) } })
            if (flags.hasRest) add(BuilderField("Pauză (s)", item.rest, KeyboardType.Number) { v -> updateItem(items, idx) { it.copy(rest = v) } })
        }
        FieldRows(fields)
        // The label shows advActive, which is worked out from the row's values. advOpen only
        // controls whether the section is shown.
        Row(Modifier.fillMaxWidth().clickable { advOpen.value = !advOpen.value }.padding(vertical = 4.dp)) { AdvancedOptionsLabel(advActive) }
        if (advOpen.value) {
            // Per-set weights are offered only for types that have a weight field.
            if (flags.hasWeight) {
                CheckRow("Greutate pe fiecare serie", item.weightProg) { on -> if (on) FillSetWeightsAction(idx, items)() else ClearPerSetWeightsAction(idx, items)() }
                // item.setsCount decides how many fields appear. A set beyond the stored values
                // shows empty, so 4 sets with two stored weights show two blank fields.
                if (item.weightProg) FieldRows(List(item.setsCount) { si ->
                    BuilderField(null, item.setWeights.getOrElse(si) { "" }, KeyboardType.Decimal, { SetWeightLabel(si) }, SetWeightInputHandler(idx, si, items))
                })
            }
            // Per-set reps are offered only for types that have a reps field.
            if (flags.hasReps) {
                CheckRow("Repetări pe fiecare serie", item.repsProg) { on -> if (on) ExpandSetRepsAction(idx, items)() else ClearPerSetRepsAction(idx, items)() }
                if (item.repsProg) FieldRows(List(item.setsCount) { si ->
                    BuilderField(null, item.setReps.getOrElse(si) { "" }, KeyboardType.Number, { SetRepsLabel(si) }, ReplaceSetRepAction(idx, si, items))
                })
            }
            // Tempo is offered for every type.
            OutlinedTextField(item.tempo, TempoInputHandler(idx, items), label = { Text("Tempo") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * labelContent defaults to the plain label text. Per-set fields pass a null label and draw their
 * own label instead.
 */
private class BuilderField(
    val label: String?, val value: String, val keyboard: KeyboardType,
    val labelContent: @Composable () -> Unit = { Text(label.orEmpty()) }, val onChange: (String) -> Unit
)

/** Number fields two to a row. */
@Composable
private fun FieldRows(fields: List<BuilderField>) {
    // Fields are paired in order, so five fields make three rows and the last row holds one field.
    fields.chunked(2).forEach { pair ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            pair.forEach { f ->
                OutlinedTextField(f.value, f.onChange, label = f.labelContent, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = f.keyboard), modifier = Modifier.weight(1f))
            }
            // The spacer fills the empty half, so a lone field keeps half the width instead of
            // stretching across the row.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target. The Checkbox gets a null callback, so a tap is handled
    // only once, by the row.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, null)
        Spacer(Modifier.width(6.dp))
        Text(label, fontSize = 13.sp)
    }
}

/** Times offered by the time menu, every half hour. */
private val TIMES = (5..22).flatMap { h -> listOf("%02d:00".format(h), "%02d:30".format(h)) }

/** A workout exercise (workout_get) as a builder row, its per-set values included. */
private fun builderItemOf(e: WorkoutExercise): BuilderItem {
    // Per-set values are read first, because whether they are present also sets weightProg and
    // repsProg.
    val sw = perSetValues(e.setWeights)
    val sr = perSetValues(e.setReps)
    return BuilderItem(
        exercise = e.exerciseId?.let { LibraryExercise(it, e.name, e.muscleGroup, e.instructions, e.imageUrl) },
        typeId = e.exerciseTypeId ?: 0,
        sets = e.sets?.toString().orEmpty(),
        reps = e.targetReps?.toString().orEmpty(),
        weight = e.targetWeight.orEmpty(),
        duration = e.durationSeconds?.toString().orEmpty(),
        distance = e.distanceMeters.orEmpty(),
        rest = e.restSeconds?.toString().orEmpty(),
        weightProg = sw.isNotEmpty(), setWeights = sw,
        repsProg = sr.isNotEmpty(), setReps = sr,
        tempo = e.tempo.orEmpty()
    )
}

/** "[50,55,null]" (or "50,55,") as ["50", "55", ""]. */
private fun perSetValues(s: String?): List<String> {
    // Null or blank input gives no per-set values, which leaves the matching per-set option off.
    if (s.isNullOrBlank()) return emptyList()
    // JSON nulls become empty strings, so each value stays at its set's index; [50,55,null] gives
    // three entries. Text that is not a JSON array is split on commas, and the word null becomes
    // empty, so "50,55," also gives three entries.
    return try { val a = JSONArray(s); List(a.length()) { i -> if (a.isNull(i)) "" else a.get(i).toString() } }
    catch (e: Exception) { s.split(',').map { it.trim().takeUnless { v -> v == "null" }.orEmpty() } }
}

/** Înlocuiește rândul idx cu f(rând); celelalte rămân neschimbate. */
internal fun updateItem(items: MutableState<List<BuilderItem>>, idx: Int, f: (BuilderItem) -> BuilderItem) {
    // A new list is assigned, which the state sees as a change. An index outside the list leaves
    // every row as it was.
    items.value = items.value.mapIndexed { i, b -> if (i == idx) f(b) else b }
}
