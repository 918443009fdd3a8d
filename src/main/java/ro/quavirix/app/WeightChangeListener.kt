/*
 * Text-change callback that copies each new string, unparsed, into the weight state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class WeightChangeListener(
    private val weightState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        weightState.value = text
    }
}
