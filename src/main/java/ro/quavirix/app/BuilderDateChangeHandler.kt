/*
 * Stores each edited date text into shared Compose state, replacing the previous value.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class BuilderDateChangeHandler(
    private val date: MutableState<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        date.value = text
    }
}
