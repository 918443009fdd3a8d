/*
 * Copies each new chest text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class ChestInputHandler(private val chest: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        chest.value = value
    }
}
