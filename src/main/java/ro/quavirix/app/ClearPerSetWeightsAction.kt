/*
 * Click action that applies ClearPerSetWeights to the builder item at index idx through
 * updateItem.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ClearPerSetWeightsAction(private val idx: Int, private val items: MutableState<List<BuilderItem>>) : () -> Unit {
    override fun invoke() {
        updateItem(items, idx, ClearPerSetWeights)
    }
}
