package ro.quavirix.app

/**
 * Maps a list index to its item's key; the index must lie within items.
 */
internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Index must be below items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
