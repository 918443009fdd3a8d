/*
 * Enables per-set weights for the item at idx by applying FillSetWeights through updateItem.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class FillSetWeightsAction(private val idx: Int, private val items: MutableState<List<BuilderItem>>) : () -> Unit {
    override fun invoke() {
        updateItem(items, idx, FillSetWeights)
    }
}
