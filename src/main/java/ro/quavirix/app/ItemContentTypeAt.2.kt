package ro.quavirix.app

/**
 * Maps a list index to its workout's content type; the index must lie within items.
 */
private class ItemContentTypeAt(
    private val contentType: (Workout) -> Any?,
    private val items: List<Workout>,
) : (Int) -> Any? { override fun invoke(i: Int): Any? = contentType(items[i]) }
