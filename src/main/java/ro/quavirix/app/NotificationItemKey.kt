package ro.quavirix.app

class NotificationItemKey(
    private val key: Function1<AppNotification, Any>,
    private val items: kotlin.collections.List<AppNotification>
) : Function1<Int, Any> {
        /**
         * Maps a position to its item's key. An index outside items throws
         * IndexOutOfBoundsException.
         */
        override fun invoke(index: Int) = key(items[index])
    }
