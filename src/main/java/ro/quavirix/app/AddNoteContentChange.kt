package ro.quavirix.app

internal class AddNoteContentChange(
    private val content: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    /**
     * This stores the raw text unchanged; trimming happens only on save.
     */
    override fun invoke(text: String) {
        content.value = text
    }
}
