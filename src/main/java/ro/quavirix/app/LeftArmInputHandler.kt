/*
 * Copies each new left-arm text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class LeftArmInputHandler(private val leftArm: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        leftArm.value = value
    }
}
