/*
 * Renders a bold green section header labelled with the number of workouts in the given history
 * list.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val HeaderColor = Color(0xFF2E7D32)

@Composable
internal fun HistoryHeader(
    history: List<Workout>,
) {
    // Only the list size is read, so an empty list shows a count of zero.
    Text("ISTORIC (${history.size})",
        modifier = Modifier.padding(top = 20.dp, bottom = 4.dp),
        fontSize = 13.sp, fontWeight = FontWeight.Bold, color = HeaderColor,
        letterSpacing = 1.sp)
}
