/*
 * Builds the progress screen. Its state lives in remembered MutableState values that are passed
 * down, and a tab index picks one of three views: charts, measurement lists, or a month calendar
 * of workouts. Progress data comes from my_progress through loadProgress, and workouts load
 * separately from workouts_list, each with its own error state. Only a first load failure replaces
 * the whole screen; a later one leaves a message above the data already shown. Adding or editing a
 * measurement opens MeasurementSheet, which reloads progress when a save succeeds. Deleting first
 * stores an id and kind in deleteTarget, which opens a confirmation dialog, and a failed action
 * goes to a separate error dialog.
 */
package ro.quavirix.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProgressScreen(nav: NavHostController) {
    // Null means the progress data has not loaded yet; once it loads, it stays set even if a later
    // reload fails.
    val data = remember { mutableStateOf<ProgressData?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Kept separate from error so that a failed delete opens a dialog instead of the inline load
    // message.
    val actionError = remember { mutableStateOf<String?>(null) }
    // 0 shows the charts, 1 the measurement lists, and any other value the calendar.
    val tab = remember { mutableStateOf(0) }
    val showAdd = remember { mutableStateOf(false) }
    // A non-null value opens MeasurementSheet to edit that weight row, and likewise editBody for a
    // circumference row.
    val editWeight = remember { mutableStateOf<WeightMeasurement?>(null) }
    val editBody = remember { mutableStateOf<BodyMeasurement?>(null) }
    // The measurement id paired with its kind, "weight" or "body", as set by the delete buttons in
    // MeasurementsTab.
    val deleteTarget = remember { mutableStateOf<Pair<Int, String>?>(null) }
    // Always the first day of the shown month, so moving by months never lands on a day the month
    // lacks.
    val calMonth = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1)) }
    val calSelected = remember { mutableStateOf<LocalDate?>(null) }
    // The calendar's workouts come from workouts_list; the progress data holds none.
    val workouts = remember { mutableStateOf<List<Workout>>(emptyList()) }
    val calError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // On failure the old list is kept and only calError changes; success also clears an earlier
    // error.
    suspend fun loadWorkouts() {
        try { workouts.value = Api.getArrayRaw("workouts_list").objs().map { Workout.fromJson(it) }; calError.value = null }
        catch (e: Exception) { calError.value = e.message }
    }
    // Keyed on Unit, so the initial progress load runs once while the screen stays in composition.
    LaunchedEffect(Unit, block = ProgressInitialLoad(data, error))
    // A separate effect, so the workout list loads alongside the progress data rather than after
    // it.
    LaunchedEffect(Unit) { loadWorkouts() }

    Scaffold(topBar = { TopAppBar(title = { Text("Progres", fontWeight = FontWeight.Bold) }) }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 14.dp)) {
            val d = data.value
            // The full-screen error appears only when nothing has loaded; once data exists, errors
            // show inline instead.
            if (d == null && error.value != null) {
                EmptyState(Icons.AutoMirrored.Filled.ShowChart, "Eroare", error.value, "Încearcă din nou") {
                    // Clearing the error first makes d == null with no error, so the loading box
                    // shows while the retry runs.
                    scope.launch { error.value = null; loadProgress(data, error) }
                }
            } else if (d == null) {
                LoadingBox()
            } else {
                // A failed reload keeps the data already shown, with the message above it.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                    // The segment buttons only change the tab state.
                    with(ProgressTabSegments(tab)) { invoke() }
                }
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    when (tab.value) {
                        0 -> ChartsTab(d)
                        1 -> MeasurementsTab(d, showAdd, editWeight, editBody, deleteTarget)
                        else -> CalendarTab(nav, workouts.value, calMonth, calSelected, calError.value) { scope.launch { loadWorkouts() } }
                    }
                    Spacer(Modifier.height(16.dp))
                }
            }
        }
    }

    // The sheet is one dialog for three cases: a new measurement, editing a weight row, or editing
    // a body row.
    if (showAdd.value || editWeight.value != null || editBody.value != null) {
        // Passes a null client id, so saves here are for the current user. onSaved reloads
        // progress, and closing the sheet clears all three triggers at once.
        MeasurementSheet(null, editWeight.value, editBody.value, onSaved = { loadProgress(data, error) }) {
            showAdd.value = false; editWeight.value = null; editBody.value = null
        }
    }
    // The dialog stays open while deleteTarget is set, and both dismiss paths only clear it.
    deleteTarget.value?.let { t ->
        AlertDialog(
            onDismissRequest = ClearMeasurementDeleteTarget(deleteTarget),
            confirmButton = {
                TextButton(onClick = ProgressDeleteAction(scope, t.first, t.second, data, error, actionError, deleteTarget)) {
                    Text("Şterge", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = ClearMeasurementDeleteTarget(deleteTarget)) { Text("Renunță") } },
            title = { Text("Ștergi măsurătoarea?") },
            text = { Text("Acțiunea e definitivă.") }
        )
    }
    // Shown whenever a measurement action has left a message; OK and dismiss both clear it.
    actionError.value?.let { msg ->
        AlertDialog(
            onDismissRequest = ProgressScreenClearActionError(actionError),
            confirmButton = { TextButton(onClick = ProgressScreenClearActionError(actionError)) { Text("OK") } },
            title = { Text("Eroare") },
            text = { Text(msg) }
        )
    }
}

internal fun chartsTabLabel() = "Grafice"
internal fun measurementsTabLabel() = "Măsurători"
internal fun calendarTabLabel() = "Calendar"

/** Încarcă datele de progres (my_progress); la eșec păstrează datele vechi și arată eroarea. */
internal suspend fun loadProgress(data: MutableState<ProgressData?>, error: MutableState<String?>) {
    try {
        // A response that ProgressData.fromJson cannot parse counts as a failure too, and the
        // error is cleared only after a successful parse.
        data.value = ProgressData.fromJson(Api.get("my_progress"))
        error.value = null
    } catch (e: Exception) {
        error.value = e.message
    }
}

/** A value sent as text, whole numbers without ".0" ("84.0" → "84"); other text as it is. */
private fun numText(s: String?): String? = s?.let { v -> v.toDoubleOrNull()?.takeIf { it % 1.0 == 0.0 }?.let { Theme.cleanNumber(it) } ?: v }

@Composable
private fun SectionTitle(text: String) {
    Text(text, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp))
}

// ── Tab 1: grafice și recorduri ─────────────────────────────
@Composable
private fun ChartsTab(d: ProgressData) {
    // The three charts differ only in title, unit, series and colour, and each handles an empty
    // series itself.
    LineChart("Greutate", "kg", d.chartWeights, Accent)
    Spacer(Modifier.height(10.dp))
    LineChart("Volum pe antrenament", "kg", d.chartVolume, Orange)
    Spacer(Modifier.height(10.dp))
    LineChart("Grăsime corporală", "%", d.chartFat, Color(0xFF1C7ED6))
    SectionTitle("RECORDURI PERSONALE")
    Column(Modifier.fillMaxWidth().cardStyle().padding(horizontal = 12.dp, vertical = 4.dp)) {
        if (d.prs.isEmpty()) Text("Niciun record încă.", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(vertical = 8.dp))
        // A record with no name or no max weight shows "—" in that place rather than being
        // skipped.
        d.prs.forEach { pr -> LabeledRow(pr.name ?: "—", pr.maxW?.let { "${Theme.cleanNumber(it)} kg" } ?: "—", accent = true) }
    }
}

/** A line chart of [points], placed by date along x (by order when a date does not parse). */
@Composable
private fun LineChart(title: String, unit: String, points: List<ChartPoint>, color: Color) {
    // A faint version of the text colour, used for the horizontal grid lines.
    val grid = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
    Column(Modifier.fillMaxWidth().cardStyle().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            // The header shows the last point in list order as the current value.
            points.lastOrNull()?.let { Text("${Theme.cleanNumber(it.value)} $unit", color = color, fontWeight = FontWeight.Bold) }
        }
        Spacer(Modifier.height(8.dp))
        // With no points the card shows a note and returns early, so the drawing code below can
        // rely on at least one point.
        if (points.isEmpty()) {
            Text("Nu există date încă.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            return@Column
        }
        // The chart's accessibility description lists every point, with each date cut to its first
        // 10 characters.
        val desc = points.joinToString("; ") { "${it.date.take(10)}: ${Theme.cleanNumber(it.value)} $unit" }
        Canvas(Modifier.fillMaxWidth().height(120.dp).semantics { contentDescription = "$title: $desc" }) {
            val pad = 6.dp.toPx()
            // Dates that Fmt.date cannot parse become null here.
            val days = points.map { Fmt.date(it.date)?.toEpochDay()?.toDouble() }
            // If even one date fails to parse, every point falls back to its index, so dated and
            // index positions are never mixed on one axis.
            val xs = if (days.all { it != null }) days.map { it!! } else points.indices.map { it.toDouble() }
            // xSpan is 0 for a single point or when all points share one day; those points are
            // then centred horizontally.
            val x0 = xs.min(); val xSpan = xs.max() - x0
            val lo = points.minOf { it.value }; val ySpan = points.maxOf { it.value } - lo
            val w = size.width - 2 * pad; val h = size.height - 2 * pad
            // Y is inverted so higher values sit higher. For values 80, 82 and 84, lo is 80 and
            // the span is 4, so 82 maps to (1 − 0.5)·h, the middle.
            val xy = points.mapIndexed { i, p ->
                Offset(
                    if (xSpan > 0) pad + ((xs[i] - x0) / xSpan * w).toFloat() else size.width / 2,
                    if (ySpan > 0) pad + ((1 - (p.value - lo) / ySpan) * h).toFloat() else size.height / 2,
                )
            }
            // Three grid lines mark the top, middle and bottom of the padded plot area (k = 0, 1,
            // 2).
            for (k in 0..2) { val y = pad + h * k / 2; drawLine(grid, Offset(0f, y), Offset(size.width, y), 1f) }
            // Points are joined in list order, not re-sorted by x, so the line follows the order
            // the data arrives in.
            val path = Path().apply { moveTo(xy[0].x, xy[0].y); xy.drop(1).forEach { lineTo(it.x, it.y) } }
            drawPath(path, color, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            xy.forEach { drawCircle(color, 3.dp.toPx(), it) }
        }
        Row(Modifier.fillMaxWidth()) {
            val small = MaterialTheme.typography.bodySmall; val c = MaterialTheme.colorScheme.onSurfaceVariant
            // The first and last labels come from list order, matching the ends of the drawn path.
            Text(Fmt.shortDate(points.first().date), style = small, color = c)
            Spacer(Modifier.weight(1f))
            Text("min ${Theme.cleanNumber(points.minOf { it.value })} · max ${Theme.cleanNumber(points.maxOf { it.value })}", style = small, color = c)
            Spacer(Modifier.weight(1f))
            Text(Fmt.shortDate(points.last().date), style = small, color = c)
        }
    }
}

// ── Tab 2: măsurători ───────────────────────────────────────
@Composable
private fun MeasurementsTab(
    d: ProgressData,
    showAdd: MutableState<Boolean>,
    editWeight: MutableState<WeightMeasurement?>,
    editBody: MutableState<BodyMeasurement?>,
    deleteTarget: MutableState<Pair<Int, String>?>,
) {
    Button(
        onClick = ProgressScreenShowAddAction(showAdd),
        colors = ButtonDefaults.buttonColors(containerColor = Orange),
        contentPadding = PaddingValues(horizontal = 16.dp),
        modifier = Modifier.fillMaxWidth().height(44.dp)
    ) { Text("＋ Adaugă măsurătoare", color = Color.White, fontWeight = FontWeight.Bold) }
    SectionTitle("GREUTATE")
    if (d.weights.isEmpty()) Text("Nicio cântărire încă.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    d.weights.forEach { w ->
        val text = listOfNotNull(numText(w.weight)?.let { "$it kg" }, numText(w.bodyFat)?.let { "$it% grăsime" }).joinToString(" · ")
        // Tapping the row opens it for editing; the delete icon stores the id with kind "weight".
        MeasurementRow(w.measuredAt, text, EditWeightAction(w, editWeight)) { deleteTarget.value = w.id to "weight" }
    }
    SectionTitle("CIRCUMFERINȚE (CM)")
    if (d.bodyMeasurements.isEmpty()) Text("Nicio măsurătoare încă.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    d.bodyMeasurements.forEach { b ->
        val text = listOf("Piept" to b.chest, "Talie" to b.waist, "Șold" to b.hips, "Gât" to b.neck,
            "Braț stâng" to b.leftArm, "Braț drept" to b.rightArm, "Coapsă stângă" to b.leftThigh, "Coapsă dreaptă" to b.rightThigh)
            .mapNotNull { (label, v) -> numText(v)?.let { "$label $it" } }.joinToString(" · ")
        MeasurementRow(b.measuredAt, text, EditBodyAction(b, editBody)) { deleteTarget.value = b.id to "body" }
    }
}

@Composable
private fun MeasurementRow(date: String?, text: String, onEdit: () -> Unit, onDelete: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).cardStyle().clickable(onClick = onEdit).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f).padding(vertical = 10.dp)) {
            Text(Fmt.display(date), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(text.ifEmpty { "—" }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Șterge", tint = MaterialTheme.colorScheme.error) }
    }
}

/**
 * The add/edit measurement sheet: date, weight and body fat, and the body circumferences. Editing a
 * weight row shows its two values, editing a body row its eight. [targetClientId] is set when a
 * trainer saves for a client.
 */
@Composable
internal fun MeasurementSheet(
    targetClientId: Int?,
    editWeight: WeightMeasurement?,
    editBody: BodyMeasurement?,
    onSaved: suspend () -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The date field starts from the edited row's first 10 characters (the yyyy-MM-dd part) or,
    // for a new entry, today's ISO date.
    val date = remember { mutableStateOf((editWeight?.measuredAt ?: editBody?.measuredAt)?.take(10) ?: LocalDate.now().toString()) }
    // Values are prefilled through numText, so a stored "84.0" appears as "84" in the field.
    val weight = remember { mutableStateOf(numText(editWeight?.weight).orEmpty()) }
    val bodyFat = remember { mutableStateOf(numText(editWeight?.bodyFat).orEmpty()) }
    val chest = remember { mutableStateOf(numText(editBody?.chest).orEmpty()) }
    val waist = remember { mutableStateOf(numText(editBody?.waist).orEmpty()) }
    val hips = remember { mutableStateOf(numText(editBody?.hips).orEmpty()) }
    val neck = remember { mutableStateOf(numText(editBody?.neck).orEmpty()) }
    val leftArm = remember { mutableStateOf(numText(editBody?.leftArm).orEmpty()) }
    val rightArm = remember { mutableStateOf(numText(editBody?.rightArm).orEmpty()) }
    val leftThigh = remember { mutableStateOf(numText(editBody?.leftThigh).orEmpty()) }
    val rightThigh = remember { mutableStateOf(numText(editBody?.rightThigh).orEmpty()) }
    // When neither is set the sheet is for a new measurement, and both groups of fields are shown.
    val isEditW = editWeight != null; val isEditB = editBody != null

    @Composable
    fun field(label: String, state: MutableState<String>, onChange: (String) -> Unit, number: Boolean = true) {
        OutlinedTextField(state.value, onChange, label = { Text(label) }, singleLine = true,
            keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
            modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp))
    }

    AlertDialog(
        // While a save runs the sheet stays open.
        onDismissRequest = if (saving.value) ProgressScreenNoDismiss else onDismiss,
        title = { Text(if (isEditW || isEditB) "Editează măsurătoarea" else "Măsurătoare nouă") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                field("Data (AAAA-LL-ZZ)", date, MeasurementSheetDateSetter(date), number = false)
                // Editing a body row hides weight and fat; editing a weight row hides the
                // circumferences below.
                if (!isEditB) {
                    field("Greutate (kg)", weight, WeightInputHandler(weight))
                    field("Grăsime corporală (%)", bodyFat, BodyFatInputHandler(bodyFat))
                }
                if (!isEditW) {
                    field("Piept (cm)", chest, ChestInputHandler(chest))
                    field("Talie (cm)", waist, WaistInputHandler(waist))
                    field("Șold (cm)", hips, HipsInputHandler(hips))
                    field("Gât (cm)", neck, NeckInputHandler(neck))
                    field("Braț stâng (cm)", leftArm, LeftArmInputHandler(leftArm))
                    field("Braț drept (cm)", rightArm, RightArmInputHandler(rightArm))
                    field("Coapsă stângă (cm)", leftThigh, LeftThighInputHandler(leftThigh))
                    field("Coapsă dreaptă (cm)", rightThigh, RightThighInputHandler(rightThigh))
                }
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !saving.value,
                onClick = MeasurementSaveAction(scope, isEditB, targetClientId, isEditW, editWeight, editBody, onSaved, onDismiss,
                    saving, error, weight, bodyFat, chest, waist, hips, neck, leftArm, rightArm, leftThigh, rightThigh, date)
            ) { with(SaveButtonLabel(saving)) { invoke() } }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !saving.value) { Text("Anulează") } }
    )
}

// ── Tab 3: calendar ─────────────────────────────────────────
private val monthTitle = DateTimeFormatter.ofPattern("LLLL yyyy", Locale("ro", "RO"))

@Composable
private fun CalendarTab(
    nav: NavHostController,
    workouts: List<Workout>,
    calMonth: MutableState<LocalDate>,
    calSelected: MutableState<LocalDate?>,
    calError: String?,
    retry: () -> Unit,
) {
    // Workouts are grouped by parsed date; ones whose date does not parse fall under a null key
    // and never match a calendar day.
    val byDay = workouts.groupBy { Fmt.date(it.workoutDate) }
    val first = calMonth.value.withDayOfMonth(1)
    val today = LocalDate.now()
    Column(Modifier.fillMaxWidth().cardStyle().padding(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The arrows only change calMonth; the grid and title recompute from it on the next
            // composition.
            TextButton(onClick = PreviousMonthAction(calMonth)) { Text("‹", fontSize = 22.sp) }
            Text(first.format(monthTitle).replaceFirstChar { it.uppercase() }, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            TextButton(onClick = NextMonthAction(calMonth)) { Text("›", fontSize = 22.sp) }
        }
        Row {
            // Column headers run Monday to Sunday, matching the offset computed below.
            listOf("L", "Ma", "Mi", "J", "V", "S", "D").forEach {
                Text(it, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center)
            }
        }
        // Weeks start on Monday; the cells before the 1st and after the last day stay empty.
        val offset = first.dayOfWeek.value - 1
        // Cells needed: the blank lead-in days plus the days of the month.
        val cells = offset + first.lengthOfMonth()
        // Rounds up to whole weeks. A 31-day month starting on Wednesday has offset 2 and 33
        // cells, so (33 + 6) / 7 = 5 rows.
        for (week in 0 until (cells + 6) / 7) {
            Row {
                for (col in 0..6) {
                    // n is the day of the month for this cell; values outside 1..length leave an
                    // empty box that still takes up its grid slot.
                    val n = week * 7 + col - offset + 1
                    Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                        if (n in 1..first.lengthOfMonth()) {
                            val day = first.withDayOfMonth(n)
                            DayCell(day, day == calSelected.value, day == today, byDay[day].orEmpty().isNotEmpty()) {
                                // Tapping the selected day clears the selection; tapping any other
                                // day selects it.
                                if (day == calSelected.value) ProgressScreenClearCalSelected(calSelected)() else CalendarDateSelector(calSelected)(day)
                            }
                        }
                    }
                }
            }
        }
    }
    // A workout load error shows under the grid with a retry, and the calendar still draws
    // whatever workouts were loaded before.
    if (calError != null) {
        Spacer(Modifier.height(8.dp))
        Text(calError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        TextButton(onClick = retry) { Text("Încearcă din nou") }
    }
    // Without a selected day, the function stops here and the day list is not drawn.
    val sel = calSelected.value ?: return
    SectionTitle(Fmt.dayFull(sel.toString()).uppercase(Locale("ro", "RO")))
    val list = byDay[sel].orEmpty()
    if (list.isEmpty()) Text("Niciun antrenament în această zi.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    list.forEach { w ->
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp).cardStyle().clickable { nav.navigate("workout/${w.id}") }.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(w.displayTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                StatusBadge(w.status)
            }
            // workedGroups is a comma-separated string; each part is turned into a label and the
            // labels are joined. Null or blank skips the line.
            val groups = w.workedGroups?.takeIf { it.isNotBlank() }?.split(",")?.joinToString(" · ", transform = ProgressScreenMuscleLabel)
            if (groups != null) Text(groups, color = Accent, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
    }
}

@Composable
private fun DayCell(day: LocalDate, selected: Boolean, isToday: Boolean, marked: Boolean, onClick: () -> Unit) {
    // Selection fills the circle with the accent colour, and today gets an outline only when it is
    // not selected.
    val bg = if (selected) Accent else Color.Transparent
    Column(
        Modifier.fillMaxSize().background(bg, CircleShape)
            .then(if (isToday && !selected) Modifier.border(1.dp, Accent, CircleShape) else Modifier)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("${day.dayOfMonth}", fontSize = 13.sp, color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (marked) FontWeight.Bold else FontWeight.Normal)
        // A workout that day: a dot under the number.
        Box(Modifier.size(5.dp).background(if (marked) (if (selected) Color.White else Accent) else Color.Transparent, CircleShape))
    }
}
