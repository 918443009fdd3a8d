/*
 * Section header for a lazy list that shows a muscle group's display label from Theme.muscleLabel
 * in uppercase, bold accent text.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.MuscleGroupHeader(group: String) {
    // Extra top padding separates each group from the items above it.
    Text(Theme.muscleLabel(group).uppercase(), modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 2.dp), color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}
