/*
 * Copies each new neck text value into the shared form state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

class NeckInputHandler(private val neck: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        neck.value = value
    }
}
