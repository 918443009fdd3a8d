/*
 * Draws one row for a workout set: a round badge with the set number, the target text, and then
 * either the recorded result with an undo button or editable weight and reps fields with a confirm
 * button. The text being typed is held locally per set and only leaves the row when the confirm
 * button passes it to `onComplete`. While `busy` is true, both the undo and confirm buttons are
 * disabled.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun FreeSetRow(
    result: SetResult,
    busy: Boolean,
    onComplete: (reps: String, weight: String) -> Unit,
    onUncomplete: () -> Unit,
) {
    // Keyed on `result.id`, so a different set starts from fresh text, but the same set keeps what
    // the user typed even if its values change. The reps field shows actual reps, else target
    // reps, else empty: actualReps null and targetReps 8 gives "8".
    var reps by remember(result.id) {
        mutableStateOf((result.actualReps ?: result.targetReps)?.toString().orEmpty())
    }
    // Same keying as reps. The `orEmpty()` applies only to `targetWeight`, so the order is
    // actualWeight, then targetWeight, then "".
    var weight by remember(result.id) {
        mutableStateOf(result.actualWeight ?: result.targetWeight.orEmpty())
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Set number badge
        Box(
            modifier =
                Modifier.size(24.dp)
                    .background(
                        if (result.completed) Color(0xFF2E7D32).copy(alpha = 0.15f)
                        else MaterialTheme.colorScheme.surface,
                        CircleShape,
                    ),
            contentAlignment = Alignment.Center,
        ) {
            // A missing set number shows as "0" instead of leaving the badge blank.
            Text(
                (result.setNumber ?: 0).toString(),
                color =
                    if (result.completed) Color(0xFF2E7D32)
                    else MaterialTheme.colorScheme.onSurface,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The target text below takes weight 1f, so it fills the free width and pushes the result
        // or inputs to the right edge.
        Spacer(Modifier.width(8.dp))
        // Target text
        Text(
            setTargetText(result),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
        // A completed set shows the recorded result in green and cannot be edited until
        // `onUncomplete` reverts it; otherwise the inputs are shown.
        if (result.completed) {
            // Show actual result
            Text(
                setActualText(result),
                color = Color(0xFF2E7D32),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            IconButton(
                onClick = onUncomplete,
                modifier = Modifier.size(32.dp),
                enabled = !busy,
            ) { Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp)) }
        } else {
            // Weight input
            OutlinedTextField(
                value = weight,
                onValueChange = { weight = it },
                modifier = Modifier.width(78.dp),
                textStyle = MaterialTheme.typography.bodySmall,
                placeholder = {
                    Text("kg", fontSize = 12.sp)
                },
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Decimal
                    ),
                singleLine = true,
            )
            Spacer(Modifier.width(4.dp))
            // Reps input
            OutlinedTextField(
                value = reps,
                onValueChange = { reps = it },
                modifier = Modifier.width(68.dp),
                textStyle = MaterialTheme.typography.bodySmall,
                placeholder = {
                    Text("reps", fontSize = 12.sp)
                },
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    ),
                singleLine = true,
            )
            Spacer(Modifier.width(4.dp))
            // Sends the raw field text, reps first and then weight, matching the callback's
            // parameter order even though the weight field is drawn first. No parsing or trimming
            // happens here, so empty or non-numeric text reaches the caller unchanged.
            IconButton(
                onClick = { onComplete(reps, weight) },
                enabled = !busy,
            ) { Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }
        }
    }
}
