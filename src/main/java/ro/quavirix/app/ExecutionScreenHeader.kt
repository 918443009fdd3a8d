/*
 * Shows the shared header title on a single line, and redraws whenever that state changes.
 */
package ro.quavirix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExecutionScreenHeader(
    private val headerTitle: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(headerTitle.value, maxLines = 1)
    }
}
