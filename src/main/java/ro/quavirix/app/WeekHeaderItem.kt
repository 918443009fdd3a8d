/*
 * Renders one lazy-list header line that joins the formatted week label for the given Monday with
 * the count of workouts in that week.
 */
package ro.quavirix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Antet de săptămână: eticheta săptămânii și numărul de antrenamente. */
internal class WeekHeaderItem(private val monday: String, private val list: List<Workout>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The noun is singular only for exactly one workout: 1 gives "1 antrenament", while 0 or 3
        // give "0 antrenamente" and "3 antrenamente".
        Text(
        "${Fmt.weekLabel(monday)}  ·  ${list.size} ${if (list.size == 1) "antrenament" else "antrenamente"}",
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
        fontSize = 13.sp, fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
