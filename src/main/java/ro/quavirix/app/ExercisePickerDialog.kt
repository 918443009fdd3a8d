/*
 * Formats a workout set's target and actual values as short labels, and shows a dialog for picking
 * an exercise from a library list. The dialog keeps two remembered values, the search text and the
 * selected muscle group. On every recomposition it rebuilds the chip list, the filtered exercises
 * and their sorted grouping from them. Picking a row is reported through onPick, and cancelling
 * through onDismiss.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * A weight is shown only when it parses as a number above zero, so "0" or "abc" is dropped. For
 * example, weight "60" with 8 reps gives Theme.cleanNumber(60.0) followed by "kg × 8". If neither
 * part is present, the result is "țintă —".
 */
internal fun setTargetText(set: SetResult): String {
    val out = mutableListOf<String>()
    set.targetWeight?.toDoubleOrNull()?.takeIf { it > 0 }?.let { out += "${Theme.cleanNumber(it)} kg" }
    set.targetReps?.let { out += "× $it" }
    return if (out.isEmpty()) "țintă —" else out.joinToString(" ")
}

/** Ce a făcut setul: „✓” dacă nu are date; altfel greutate/reps. */
internal fun setActualText(set: SetResult): String {
    val out = mutableListOf<String>()
    // The same parsing rule applies here, so a weight of "0" with null reps falls through to "✓".
    set.actualWeight?.toDoubleOrNull()?.takeIf { it > 0 }?.let { out += "${Theme.cleanNumber(it)} kg" }
    set.actualReps?.let { out += "× $it" }
    return if (out.isEmpty()) "✓" else out.joinToString(" ")
}

@Composable
internal fun ExercisePickerDialog(exercises: List<LibraryExercise>, onDismiss: () -> Unit, onPick: (LibraryExercise) -> Unit) {
    // The MutableState object itself is kept so it can be passed to ExerciseSearchChange as the
    // field's change handler, while search reads its current value.
    val searchState = remember { mutableStateOf("") }
    val search by searchState
    var muscle by remember { mutableStateOf<String?>(null) }
    // Chips come from every exercise, not the filtered ones, so they stay visible when the search
    // hides a whole group. Exercises with a null group add no chip.
    val muscles = exercises.mapNotNull { it.muscleGroup }.distinct().sorted()
    // Both conditions must hold. A blank search matches everything, and name matching is a
    // case-insensitive substring test.
    val filtered = exercises.filter { e ->
        (muscle == null || e.muscleGroup == muscle) &&
            (search.isBlank() || e.displayName.contains(search, ignoreCase = true))
    }
    // Ungrouped exercises fall under "ALTELE". toSortedMap orders the headers by plain string
    // order, so "ALTELE" sorts alphabetically among them rather than last.
    val grouped = filtered.groupBy { it.muscleGroup ?: "ALTELE" }.toSortedMap()
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(14.dp).fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Alege un exercițiu", fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                    TextButton(onClick = onDismiss) { Text("Anulează") }
                }
                OutlinedTextField(search, ExerciseSearchChange(searchState), singleLine = true, label = { Text("Caută") },
                    modifier = Modifier.fillMaxWidth())
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The "Toate" chip's value is "", and the current selection is passed as
                    // muscle ?: "", so this chip is highlighted exactly when no group is chosen.
                    PickerChip("", "Toate", muscle ?: "") { muscle = null }
                    // Only the label is translated. The raw group string stays the value that
                    // is compared and filtered on.
                    muscles.forEach { m -> PickerChip(m, Theme.muscleLabel(m), muscle ?: "") { muscle = m } }
                }
                LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The empty message is added alongside ExercisePickerList, which still
                    // receives the empty map.
                    if (grouped.isEmpty()) item {
                        Text("Niciun exercițiu.", color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(8.dp))
                    }
                    // Rows with photo and Theme.muscleLabel headers come from ExercisePickerList.
                    ExercisePickerList(grouped, onPick)(this)
                }
            }
        }
    }
}

@Composable
private fun PickerChip(value: String, label: String, selected: String, onSelect: (String) -> Unit) {
    // Selection is plain string equality between this chip's value and the current choice.
    val on = selected == value
    Text(
        text = label,
        color = if (on) Color.White else MaterialTheme.colorScheme.onSurface,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .clickable { onSelect(value) }
            .background(if (on) accent else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
