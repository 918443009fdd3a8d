/*
 * Click handler that stores idx in pickerFor, the same effect as SetPickerForIndex.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ThumbnailPickerClick(private val idx: Int, private val pickerFor: MutableState<Int?>) :
    () -> Unit {
    override fun invoke() {
        pickerFor.value = idx
    }
}
