/*
 * Copies each new body-fat text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class BodyFatInputHandler(private val bodyFat: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        bodyFat.value = value
    }
}
