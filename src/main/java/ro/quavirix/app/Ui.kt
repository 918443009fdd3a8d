/*
 * Shared Compose building blocks for the workout screens: colour tokens, a dark-mode check driven
 * by AppTheme.mode, a card modifier, and small widgets such as status badges, workout summary
 * rows, empty and loading placeholders, label/value rows and tags. WorkoutRow turns one Workout
 * into title, badge, date and time line, stats line and muscle-group chips, using the Fmt and
 * Theme formatters. RestPopupDialog shows caller-owned countdown state and reports adjustments and
 * skips back through callbacks. DuplicateDialog keeps its own form state and calls
 * WorkoutService.duplicateWorkout from a coroutine tied to the composition.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import java.time.LocalDate

import kotlinx.coroutines.launch

// ── Design tokens ───────────────────────────────────────────
val Accent = Color(0xFFDC3545)
val Orange = Color(0xFFE8590C)
/**
 * The JVM getters of these lowercase aliases are renamed to accentColor and orangeColor; they hold
 * the same values as Accent and Orange.
 */
@get:JvmName("accentColor") val accent = Accent
@get:JvmName("orangeColor") val orange = Orange

/** Modul de temă: "light", "dark", altfel cel al sistemului. */
@Composable fun appDark(): Boolean = when (AppTheme.mode) {
    "light" -> false
    "dark"  -> true
    else    -> isSystemInDarkTheme()
}

/**
 * Reads theme colours, so it can only be called during composition. Background and border share
 * Shape.card so the outline follows the same corners, and the border is chained after the
 * background so it is drawn on top of it.
 */
@Composable
fun Modifier.cardStyle(): Modifier {
    val bg = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
    val border = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    return this
        .background(bg, Shape.card)
        .border(1.dp, border, Shape.card)
}

// ── Status badge ────────────────────────────────────────────
@Composable
fun StatusBadge(status: String?) {
    // The status colour always tints the 15% background; in dark theme the label text switches to
    // white while the tint stays.
    val c = Theme.statusColor(status)
    Text(
        text = Theme.statusLabel(status),
        color = if (appDark()) Color.White else c,
        fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.background(c.copy(alpha = 0.15f), Shape.pill).padding(horizontal = 8.dp, vertical = 3.dp)
    )
}

/**
 * Returns an empty string when the total is null or not positive, so pauses are never shown
 * without a duration. For total 3600 and pause 300 it yields " · Durată …" followed by " · Pauze
 * …"; the leading separator lets it be appended directly.
 */
private fun workoutDuration(w: Workout): String {
    val total = w.totalSeconds ?: 0
    if (total <= 0) return ""
    val pause = w.pauseSeconds ?: 0
    return " · Durată ${Fmt.duration(total)}" + if (pause > 0) " · Pauze ${Fmt.duration(pause)}" else ""
}

/**
 * Expects Fmt.timeShort to give an empty string for a missing time; a missing end leaves the range
 * open on that side, for example only a start of 08:00 gives " · 08:00–".
 */
private fun workoutSessionTimes(w: Workout): String {
    val s = Fmt.timeShort(w.sessionStart)
    val f = Fmt.timeShort(w.sessionFinish)
    return when {
        s.isNotEmpty() && f.isNotEmpty() -> " · $s–$f"
        s.isNotEmpty()                  -> " · $s–"
        f.isNotEmpty()                  -> " · –$f"
        else                             -> ""
    }
}

// ── Row de antrenament ──────────────────────────────────────
@Composable
fun WorkoutRow(w: Workout, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take all the width left over, so the badge sits at the
            // right end.
            Text(w.displayTitle, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            StatusBadge(w.status)
        }
        Spacer(Modifier.height(2.dp))
        // An empty formatted time becomes null and then "", so no dangling " · " separator is
        // added.
        val time = Fmt.workoutTime(w.workoutTime).ifEmpty { null }?.let { " · $it" } ?: ""
        Text(
            Fmt.shortDate(w.workoutDate) + time + workoutSessionTimes(w),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Up to three parts, each added only when positive, are joined with " · ", and the line is
        // skipped when none apply. Unlike workoutDuration, pauses appear here even when the total
        // is zero.
        val stats = mutableListOf<String>()
        (w.totalSeconds ?: 0).let { if (it > 0) stats.add(Fmt.duration(it)) }
        w.pauseSeconds?.let { if (it > 0) stats.add("Pauze ${Fmt.duration(it)}") }
        val usefulVolume = w.volume ?: 0.0
        if (usefulVolume > 0) stats.add("${Theme.cleanNumber(usefulVolume)} kg ridicati")
        if (stats.isNotEmpty()) {
            Text(stats.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // A blank groups string is treated the same as null, so no chip row is shown.
        val groups = w.workedGroups?.takeIf { it.isNotBlank() }
        if (groups != null) {
            Spacer(Modifier.height(3.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The string is comma-separated and each key is trimmed before the label lookup,
                // so "chest, back" becomes two chips.
                groups.split(",").forEach { g ->
                    Text(
                        Theme.muscleLabel(g.trim()),
                        color = Accent, fontSize = 11.sp, fontWeight = FontWeight.Medium,
                        modifier = Modifier.background(Accent.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 5.dp, vertical = 1.dp)
                    )
                }
            }
        }
    }
}

// ── Stare goală ─────────────────────────────────────────────
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    message: String? = null,
    actionTitle: String? = null,
    action: (() -> Unit)? = null
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Box(
            Modifier.size(72.dp).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f), Shape.pill),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(32.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f))
        }
        Spacer(Modifier.height(14.dp))
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        if (message != null) {
            Spacer(Modifier.height(6.dp))
            Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
        // Whether the button appears depends only on actionTitle; if action is null, tapping it
        // does nothing.
        if (actionTitle != null) {
            Spacer(Modifier.height(14.dp))
            Button(onClick = { action?.invoke() }) { Text(actionTitle) }
        }
    }
}

@Composable
fun LoadingBox(label: String = "Se încarcă…") {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(12.dp))
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// ── Rând etichetă/valoare ───────────────────────────────────
@Composable
fun LabeledRow(label: String, value: String, accent: Boolean = false) {
    // The weighted spacer pushes the value to the right edge, and maxLines = 1 keeps a long value
    // to a single line.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.weight(1f))
        Text(value,
            color = if (accent) Accent else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium, maxLines = 1)
    }
}

@Composable
fun tag(text: String) {
    // RoundedCornerShape(50) is a percentage, so the chip has fully rounded ends.
    Text(text, fontSize = 11.sp,
        modifier = Modifier.background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 3.dp))
}

/**
 * The dismiss request is empty and both dismiss flags are off, so back presses and outside taps do
 * nothing. The dialog goes away only when the caller stops composing it, for example in response
 * to onSkip. remaining and total are owned by the caller and only displayed here.
 */
@Composable
fun RestPopupDialog(
    remaining: Int,
    total: Int,
    onAdjust: (Int) -> Unit,
    onSkip: () -> Unit
) {
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            RestPopupContent(
                remaining = remaining,
                total = total,
                onAdjust = onAdjust,
                onSkip = onSkip
            )
        }
    }
}

@Composable
fun RestPopupContent(remaining: Int, total: Int, onAdjust: (Int) -> Unit, onSkip: () -> Unit) {
    Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Pauză", fontWeight = FontWeight.Bold)
        Box(Modifier.padding(16.dp).size(120.dp), contentAlignment = Alignment.Center) {
            // The ring's fill comes from RestProgressFraction(total, remaining), while the centre
            // shows the raw remaining seconds.
            CircularProgressIndicator(progress = RestProgressFraction(total, remaining), modifier = Modifier.size(120.dp), color = Accent)
            Text("${remaining}s", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The click handlers are built from onAdjust by RestAdjustDown and RestAdjustUp; the
            // labels say 15 seconds, but the actual step is decided inside those helpers.
            TextButton(onClick = RestAdjustDown(onAdjust)) { Text("−15s") }
            TextButton(onClick = RestAdjustUp(onAdjust)) { Text("+15s") }
        }
        Spacer(Modifier.height(8.dp))
        Button(onClick = onSkip) { Text("Sari peste") }
    }
}

// ── Dialog „Adaugă în progres" ──────────────────────────────
@Composable
fun DuplicateDialog(workout: Workout, onDone: () -> Unit = {}) {
    // All form state is remembered for as long as this call site stays in composition. The date
    // starts as today's LocalDate.toString(), which is ISO yyyy-MM-dd, and is passed to the
    // service as raw text with no parsing here.
    val scope = rememberCoroutineScope()
    var date by remember { mutableStateOf(LocalDate.now().toString()) }
    var titleExtra by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var open by remember { mutableStateOf(true) }

    // Once open is false, the composable renders nothing and stays hidden while this call site
    // remains composed.
    if (!open) return
    // Outside dismissal, Anulează and a successful save all set open to false and call onDone, so
    // the caller gets the same signal in every case.
    AlertDialog(
        onDismissRequest = { open = false; onDone() },
        title = { Text("Adaugă în progres") },
        text = {
            Column {
                Text("Se creează o copie nouă cu aceleași exerciții. Originalul rămâne neschimbat.", fontSize = 13.sp)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(date, { date = it }, label = { Text("Data noii sesiuni (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(titleExtra, { titleExtra = it }, label = { Text("Titlu (opțional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Shows the message from the last failed save; it is cleared when a new save
                // starts.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            TextButton(enabled = !saving, onClick = {
                saving = true; error = null
                scope.launch {
                    // While the call runs, saving keeps the confirm button disabled, so repeated
                    // taps cannot start a second copy. On success the dialog closes. On any
                    // Throwable it stays open with the error shown, and finally re-enables the
                    // button either way.
                    try {
                        WorkoutService.duplicateWorkout(workout, date, titleExtra)
                        open = false; onDone()
                    } catch (e: Throwable) {
                        // Falls back to toString() when the exception carries no message, so the
                        // error text is never null.
                        error = e.message ?: e.toString()
                    } finally { saving = false }
                }
            }) { Text("Creează") }
        },
        dismissButton = { TextButton({ open = false; onDone() }) { Text("Anulează") } }
    )
}
