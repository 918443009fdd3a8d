/*
 * Stores the chosen objective code, then closes the menu.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private fun ObjectiveMenuItemClick(
    value: String,
    objective: MutableState<String>,
    objMenu: MutableState<Boolean>
) { objective.value = value; objMenu.value = false }
