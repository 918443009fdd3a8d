/*
 * Click handler that switches on per-set reps for the item at idx through updateItem.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ExpandSetRepsAction(val idx: Int, val items: MutableState<List<BuilderItem>>) :
    () -> Unit {
        override fun invoke() = updateItem(items, idx, ExpandSetReps)
    }
