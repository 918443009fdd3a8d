/*
 * Clears the shared photo URL state by setting it to null when invoked.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class PhotoUrlReset(private val photoUrlState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        photoUrlState.value = null
    }
}
