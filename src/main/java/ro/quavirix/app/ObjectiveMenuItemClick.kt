package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Saves the key before closing, so the objective row shows the new choice.
 */
private fun ObjectiveMenuItemClick(
    value: String,
    objectiveDelegate: MutableState<String>,
    objMenuDelegate: MutableState<Boolean>
) { objectiveDelegate.value = value; objMenuDelegate.value = false }
