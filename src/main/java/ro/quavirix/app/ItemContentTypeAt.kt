package ro.quavirix.app

/**
 * Maps a list index to its item's content type; the index must lie within items.
 */
internal class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Uses the captured list, so indices must match its current size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
