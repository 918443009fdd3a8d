/*
 * Copies each new left-thigh text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class LeftThighInputHandler(private val leftThigh: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        leftThigh.value = value
    }
}
