/*
 * Text-change callback that writes each new text straight into the notes state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class NotesUpdater(private val notes: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(text: String) {
        notes.value = text
    }

}
