package ro.quavirix.app

/**
 * Maps a list index to its workout's key; the index must lie within items.
 */
private class ItemKeyAt(
    private val key: (Workout) -> Any,
    private val items: List<Workout>,
) : (Int) -> Any { override fun invoke(i: Int): Any = key(items[i]) }
