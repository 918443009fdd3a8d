/*
 * Sets the shared photo URL state to whatever Api.imageUrl returns for the image key.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class PhotoLoad(private val imageKey: String?, private val photoUrlState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        photoUrlState.value = Api.imageUrl(imageKey)
    }
}
