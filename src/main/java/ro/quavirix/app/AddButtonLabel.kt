/*
 * Shows the label of the add-and-run button, switching between a small spinner and bold text
 * according to a shared boolean state.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AddButtonLabel(
    private val addingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (addingState.value) {
            // The 18 dp size, the 2 dp stroke and the onPrimary colour (the colour for content on
            // a primary surface) keep the spinner small inside the button.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text("ADAUGĂ ȘI EXECUTĂ", fontWeight = FontWeight.Bold)
        }
    }
}
