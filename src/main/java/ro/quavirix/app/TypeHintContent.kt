/*
 * Small hint text in a row: the type's roName at 12 sp, or a dash when type is null.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TypeHintContent(type: ExerciseType?) {
    Text("Tip: ${type?.roName ?: "—"}", fontSize = 12.sp)
}
