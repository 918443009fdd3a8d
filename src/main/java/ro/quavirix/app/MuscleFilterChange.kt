/*
 * A callback that stores the chosen muscle filter in Compose state for its readers.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class MuscleFilterChange(
    private val muscleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(m: String) {
        muscleState.value = m
    }
}
