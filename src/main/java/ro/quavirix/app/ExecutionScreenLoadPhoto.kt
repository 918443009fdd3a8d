package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ExecutionScreenLoadPhoto(
    private val iu: String,
    private val photoUrl: MutableState<String?>
) : (() -> Unit) {
    /**
     * Sets the photo URL state from iu each time it runs.
     */
    override operator fun invoke() {
        photoUrl.value = Api.imageUrl(iu)
    }
}
