/*
 * Shows one objective menu entry's label as plain text.
 */
package ro.quavirix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ObjectiveMenuItemLabel(label: String) {
    Text(label)
}
