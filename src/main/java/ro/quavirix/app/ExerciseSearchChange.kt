/*
 * A callback that writes each new search text into Compose state, triggering recomposition.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ExerciseSearchChange(
    private val searchState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        searchState.value = text
    }
}
