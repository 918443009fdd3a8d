/*
 * Fills the gender dropdown menu with one item per option, each selection writing the chosen code
 * into gender and closing the menu.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GenderDropdownContent(
    private val gender: MutableState<String>,
    private val genderMenu: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // Each pair is the stored code and its Romanian label: the label is displayed, and only
        // the code is saved.
        val genderOptions = listOf("MALE" to "Masculin", "FEMALE" to "Feminin", "OTHER" to "Altul")
        genderOptions.forEach { (v, l) ->
            DropdownMenuItem(
                text = { Text(l) },
                // picking an option stores its value and closes the menu
                onClick = remember(v) {
                    {
                        gender.value = v
                        genderMenu.value = false
                    }
                }
            )
        }
    }
}
