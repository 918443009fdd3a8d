/*
 * Row text showing "Gen: " plus the label Theme.genderLabel returns for the stored gender code.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class GenderLabelText(
    private val gender: MutableState<String>
) {
    @Composable
    fun RowScope.Content() {
        // Reads gender.value during composition, so it redraws whenever the gender changes.
        Text("Gen: " + Theme.genderLabel(gender.value))
    }
}
