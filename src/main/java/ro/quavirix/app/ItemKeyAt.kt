package ro.quavirix.app

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be below items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
