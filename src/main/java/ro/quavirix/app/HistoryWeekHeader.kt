/*
 * Draws the header row above one week's group in a lazy history list: the week label that
 * Fmt.weekLabel builds from the given Monday, then the number of workouts in that week with a
 * Romanian singular or plural noun. Each instance is created for one week and then invoked with
 * the LazyItemScope of the item it draws.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HistoryWeekHeader(
    private val monday: String,
    private val list: List<Workout>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        scope.apply {
            // Only a count of exactly one takes the singular; zero and all other counts take the
            // plural, e.g. "1 antrenament", "3 antrenamente".
            val header = "${Fmt.weekLabel(monday)}  ·  ${list.size} " +
                    if (list.size == 1) "antrenament" else "antrenamente"
            // The padding is 8 dp above and 4 dp below, so the header sits closer to its own
            // week's workouts than to the group before it.
            Text(header,
                modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                fontSize = 13.sp, fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
