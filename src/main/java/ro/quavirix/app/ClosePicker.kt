/*
 * Closes the picker by setting the shared pickerFor state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ClosePicker(private val pickerFor: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        pickerFor.value = null
    }
}
