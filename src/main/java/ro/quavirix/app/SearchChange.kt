/*
 * Text-change callback that stores each new search text in the shared search state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SearchChange(private val searchState: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        searchState.value = text
    }
}
