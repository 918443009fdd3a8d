/*
 * Copies each new right-arm text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class RightArmInputHandler(private val rightArm: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        rightArm.value = value
    }
}
