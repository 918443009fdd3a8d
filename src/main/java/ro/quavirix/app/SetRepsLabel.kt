/*
 * Label for set si, shown one-based, so si 0 reads as set 1.
 */
package ro.quavirix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun SetRepsLabel(si: Int) {
    Text("Seria ${si + 1} (repetări)")
}
