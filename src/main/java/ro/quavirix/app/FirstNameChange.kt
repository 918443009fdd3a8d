/*
 * Text-change callback that stores each new entry as the first name.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class FirstNameChange(
    private val firstName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        firstName.value = text
    }
}
