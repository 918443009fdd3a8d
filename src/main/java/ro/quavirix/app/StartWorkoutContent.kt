/*
 * Draws a play icon followed by a bold label inside a row scope; the label reads "Continuă
 * antrenamentul" only when the workout status is exactly IN_PROGRESS, and "Începe antrenamentul"
 * for any other status.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class StartWorkoutContent(private val workout: Workout) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(Icons.Default.PlayArrow, contentDescription = null)
        Text(
            if (workout.status == "IN_PROGRESS") "Continuă antrenamentul" else "Începe antrenamentul",
            fontWeight = FontWeight.Bold
        )
    }
}
