/*
 * A callable that sets the shared nullable error state to null, so anything reading it sees no
 * error.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

/** Golește mesajul de eroare. */
internal class DashboardClearError(private val errorState: MutableState<String?>) : () -> Unit {
    override fun invoke() { errorState.value = null }
}
