/*
 * Callable that clears the held photo URL by setting its state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ClearPhotoAction(private val photoUrl: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        photoUrl.value = null
    }
}
