/*
 * Renders the register button's label inside a row, swapping the text for a small white spinner
 * while the shared loading flag is true.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RegisterButtonContent(loading: MutableState<Boolean>) {
    // Reading loading.value here recomposes the label whenever the submit action flips the flag.
    if (loading.value) {
        CircularProgressIndicator(
            Modifier.height(22.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Text("Creează cont")
    }
}
