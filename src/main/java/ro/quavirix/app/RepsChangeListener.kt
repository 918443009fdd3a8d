/*
 * Text-change callback that copies each new string, unparsed, into the reps state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class RepsChangeListener(
    private val repsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        repsState.value = text
    }
}
