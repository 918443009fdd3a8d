/*
 * Renders one dropdown entry per objective option; choosing an entry stores its code in objective
 * and closes the menu by clearing objMenu.
 */
package ro.quavirix.app

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ObjectiveMenuContent(
    objective: MutableState<String>,
    objMenu: MutableState<Boolean>
) {
    // The first of each pair is stored and the second is only shown, so display text can change
    // without touching stored values; list order is menu order.
    listOf(
        "MUSCLE_GAIN" to "Mas\u0103 muscular\u0103",
        "FAT_LOSS" to "Sl\u0103bire",
        "MAINTENANCE" to "Men\u021binere",
        "STRENGTH" to "For\u021b\u0103",
        "GENERAL_FITNESS" to "Fitness general"
    ).forEach { (value, label) ->
        DropdownMenuItem(
            text = { Text(label) },
            onClick = { objective.value = value; objMenu.value = false }
        )
    }
}
