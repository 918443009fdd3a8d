/*
 * Click handler that resets the shared photo URL state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ClearPhotoUrlAction(
    private val photoUrlState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        photoUrlState.value = null
    }
}
