package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ExecutionScreenLoadPhoto(
    private val imagePath: String,
    private val photoUrl: MutableState<String?>
) : () -> Unit {
    /**
     * Sets the photo URL state from imagePath each time it runs.
     */
    override operator fun invoke() {
        photoUrl.value = Api.imageUrl(imagePath)
    }
}
