/*
 * Fills a LazyListScope with a grouped, tappable exercise list, so an instance can be passed
 * wherever a lazy list's content lambda is expected. Groups come out in the SortedMap's key order,
 * and each muscle adds one header item followed by one row per exercise. A tap hands the exercise
 * to onPick, and the class keeps no state of its own.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.util.SortedMap

/** Picker-ul tap-to-add: iteme grupate dupa muschi, fiecare cu poza + nume. */
internal class ExercisePickerList(
    private val grouped: SortedMap<String, List<LibraryExercise>>,
    private val onPick: (LibraryExercise) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        for ((muscle, items) in grouped) {
            // Keys must be unique across the whole lazy list, so the "header_" prefix keeps header
            // keys apart from exercise ids.
            scope.item(key = "header_$muscle") {
                Text(
                    Theme.muscleLabel(muscle).uppercase(),
                    color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                )
            }
            // Exercise ids must also be unique across all groups, because a duplicate key anywhere
            // in the list makes the lazy list throw.
            scope.items(items, key = { it.id }) { ex ->
                // tap oriunde pe rand → adauga.
                Row(
                    Modifier.fillMaxWidth().clickable { onPick(ex) }.padding(horizontal = 4.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The image is cropped to fill the 46dp square over a faint rounded tint,
                    // which stays visible while the image loads.
                    AsyncImage(
                        model = Api.imageUrl(ex.imageUrl),
                        contentDescription = null,
                        modifier = Modifier.size(46.dp).background(accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp)),
                        contentScale = ContentScale.Crop,
                    )
                    // The 10dp gap separates the thumbnail from the name.
                    Spacer(Modifier.width(10.dp))
                    Text(ex.displayName, fontSize = 14.sp)
                }
            }
        }
    }
}
