/*
 * Routes text typed for set si of item idx through EditSetWeight and updateItem.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SetWeightInputHandler(private val idx: Int, private val si: Int, private val items: MutableState<List<BuilderItem>>) : (String) -> Unit {
    override operator fun invoke(s: String) {
        updateItem(items, idx, EditSetWeight(si, s))
    }
}
