package ro.quavirix.app

import androidx.compose.runtime.MutableState

// Removes the item at idx, but never the last remaining one
internal class RemoveItemAt(private val items: MutableState<List<BuilderItem>>, private val idx: Int) :
    () -> Unit {
    override fun invoke() {
        // An idx outside the list keeps the content but still assigns a new list.
        if (items.value.size > 1) items.value =
                items.value.filterIndexed { i, _ -> i != idx }
    }
}
