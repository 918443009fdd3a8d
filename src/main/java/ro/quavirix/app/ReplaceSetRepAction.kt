/*
 * Text handler: set si of item idx takes at most three digits of the input.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ReplaceSetRepAction(val idx: Int, val si: Int, val items: MutableState<List<BuilderItem>>) :
    (String) -> Unit {
        override fun invoke(s: String) = updateItem(items, idx, ReplaceSetRepDigits(si, s))
    }
