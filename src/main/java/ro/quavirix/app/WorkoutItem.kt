/*
 * Renders one workout card of a lazy list, picked by index from a fixed list. Tapping the card
 * navigates to that workout's route, and in solo mode two buttons write the workout into the
 * delete or duplicate state holder. Each callback is a small class that captures the workout and
 * is built anew on each composition.
 */
package ro.quavirix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

internal class WorkoutItem(
    private val items: List<Workout>,
    private val nav: NavHostController,
    private val deleteTarget: MutableState<Workout?>,
    private val duplicateTarget: MutableState<Workout?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        scope.apply {
            // The index must lie within items, since an out-of-range index throws.
            val w = items[i]
            Column(Modifier.fillMaxWidth().cardStyle().clickable(onClick = OpenWorkout(nav, w)).padding(12.dp)) {
                WorkoutRow(w)
                // Edit actions are only offered in solo mode
                if (Auth.isSolo()) {
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // These buttons only set shared state, and nothing is removed or copied
                        // here.
                        OutlinedButton(onClick = DeleteWorkout(w, deleteTarget)) { Text("Șterge") }
                        OutlinedButton(onClick = DuplicateWorkout(w, duplicateTarget)) { Text("Dublează") }
                    }
                }
            }
            // This spacer sits outside the card, leaving an 8 dp gap below each item.
            Spacer(Modifier.height(8.dp))
        }
    }
}
