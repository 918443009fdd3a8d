/*
 * Resolves a list index to the key of that notification.
 */
package ro.quavirix.app

class NotificationItemKey(
    private val key: (AppNotification) -> Any,
    private val items: List<AppNotification>
) : (Int) -> Any {
        override fun invoke(index: Int) = key(items[index])
    }
