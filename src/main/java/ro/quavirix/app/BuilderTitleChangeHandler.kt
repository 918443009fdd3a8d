/*
 * Writes each edited title text into shared Compose state, replacing the previous value.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class BuilderTitleChangeHandler(
    private val title: MutableState<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        title.value = text
    }
}
