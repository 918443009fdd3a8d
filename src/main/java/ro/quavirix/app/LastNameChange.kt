/*
 * Text-change callback that stores each new entry as the last name.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class LastNameChange(
    private val lastName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        lastName.value = text
    }
}
