/*
 * Shows the objective as a label from Theme.objectiveLabel; recomposes when objective changes.
 */
package ro.quavirix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ObjectiveRowText(objective: MutableState<String>) {
    Text("Obiectiv: ${Theme.objectiveLabel(objective.value)}")
}
