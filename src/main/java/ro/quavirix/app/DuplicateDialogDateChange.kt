/*
 * Change handler that writes each edited date text straight into shared state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DuplicateDialogDateChange(
    private val date: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        date.value = text
    }
}
