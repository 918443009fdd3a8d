/*
 * Copies each new weight text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class WeightInputHandler(private val weight: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        weight.value = value
    }
}
