package ro.quavirix.app

class NotificationItemContentType(
    private val contentType: Function1<AppNotification, Any?>,
    private val items: kotlin.collections.List<AppNotification>
) : Function1<Int, Any?> {
        /**
         * Looks up the item at this index and applies contentType. The result may be null.
         */
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
