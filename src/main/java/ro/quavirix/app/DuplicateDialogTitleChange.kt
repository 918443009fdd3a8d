/*
 * Change handler that stores each edited title text in the shared titleExtra state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DuplicateDialogTitleChange(
    private val titleExtra: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        titleExtra.value = text
    }
}
