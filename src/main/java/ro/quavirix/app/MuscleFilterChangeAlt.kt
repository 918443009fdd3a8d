/*
 * A callback that stores a chosen muscle name in Compose state, replacing the previous value.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class MuscleFilterChangeAlt(
    private val muscleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(m: String) {
        muscleState.value = m
    }
}
