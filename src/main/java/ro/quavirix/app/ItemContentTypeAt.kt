package ro.quavirix.app

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Uses the captured list, so indices must match its current size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
