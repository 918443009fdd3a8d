/*
 * Draws the save button text and switches to the in-progress label while saving is true; reading
 * that state makes the label recompose when it changes.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SaveButtonLabel(private val saving: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        val label = if (saving.value) "Se salveaz\u0103\u2026" else "Salveaz\u0103"
        Text(label)
    }
}
