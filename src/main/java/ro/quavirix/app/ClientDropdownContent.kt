/*
 * Shows one menu item per client, labelled with the full name or a fixed fallback when it is
 * blank; a click stores that client's id in pickedClient and closes the menu.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// One menu entry per client; picking one selects it and closes the menu
@Composable
internal fun ColumnScope.ClientDropdownContent(
    clients: MutableState<List<TrainerClient>>,
    pickedClient: MutableState<Int?>,
    clientMenu: MutableState<Boolean>
) {
    // Reads the current list value, so replacing clients rebuilds the entries; an empty list
    // leaves the menu empty.
    clients.value.forEach { client ->
        DropdownMenuItem(
            text = { Text(client.fullName.ifBlank { "Fără nume" }) },
            onClick = remember(client) {
                {
                    pickedClient.value = client.id
                    clientMenu.value = false
                }
            }
        )
    }
}
