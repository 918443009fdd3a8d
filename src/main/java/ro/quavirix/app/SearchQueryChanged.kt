/*
 * Text-change callback that stores each new search string in the shared query state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SearchQueryChanged(private val q: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(s: String) {
        q.value = s
    }
}
