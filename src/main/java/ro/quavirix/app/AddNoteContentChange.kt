/*
 * Replaces the held note text with each new string it receives.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class AddNoteContentChange(
    private val content: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        content.value = text
    }
}
