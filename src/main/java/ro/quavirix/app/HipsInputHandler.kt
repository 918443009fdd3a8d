/*
 * Copies each new hips text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class HipsInputHandler(private val hips: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        hips.value = value
    }
}
