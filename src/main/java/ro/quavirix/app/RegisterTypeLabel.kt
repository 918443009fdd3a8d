/*
 * Shows the label for the selected account type; any value other than SOLO or ADMIN, including
 * CLIENT, gets the client-with-trainer label.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.RegisterTypeLabel(type: MutableState<String>) {
    Text(
        when (type.value) {
            "SOLO" -> "Fitness Solo (fără antrenor)"
            "ADMIN" -> "Antrenor"
            else -> "Client (cu antrenor)"
        }
    )
}
