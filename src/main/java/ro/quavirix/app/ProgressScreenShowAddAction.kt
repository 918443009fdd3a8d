/*
 * A callable that sets the shared showAdd flag to true when invoked.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

// Deschiderea formularului de adăugare.
class ProgressScreenShowAddAction(private val showAdd: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAdd.value = true
    }
}
