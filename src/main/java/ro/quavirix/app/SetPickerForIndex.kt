/*
 * Click handler that stores this row's idx in the shared pickerFor state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SetPickerForIndex(private val idx: Int, private val pickerFor: MutableState<Int?>) :
    () -> Unit {
    override fun invoke() {
        pickerFor.value = idx
    }
}
