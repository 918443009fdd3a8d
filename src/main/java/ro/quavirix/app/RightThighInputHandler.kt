/*
 * Copies each new right-thigh text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class RightThighInputHandler(private val rightThigh: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        rightThigh.value = value
    }
}
