/*
 * Draws the duplicate dialog's confirm button content, switching between a small spinner and a
 * text label based on the shared saving flag.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DuplicateDialogButtonContent(
    private val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading saving.value here makes the button recompose whenever the save action flips this
        // flag.
        if (saving.value) {
            CircularProgressIndicator(
                modifier = Modifier.height(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Creează copia")
        }
    }
}
