/*
 * Copies each new waist text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class WaistInputHandler(private val waist: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        waist.value = value
    }
}
