/*
 * Field label for a set's weight; si is zero-based, so si 0 shows set 1.
 */
package ro.quavirix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun SetWeightLabel(si: Int) {
    Text("Seria ${si + 1} (kg)")
}
