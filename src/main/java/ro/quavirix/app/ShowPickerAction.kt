/*
 * Click handler that sets showPicker to true and never sets it back to false.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ShowPickerAction(private val showPicker: MutableState<Boolean>) : () -> Unit { override fun invoke() { showPicker.value = true } }
