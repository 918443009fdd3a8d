package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class TempoInputHandler(val idx: Int, val items: MutableState<List<BuilderItem>>) :
    (String) -> Unit {
        /**
         * Text-change handler that stores at most 20 characters as the item's tempo.
         */
        override fun invoke(s: String) = updateItem(items, idx, EditTempo(s))
    }
