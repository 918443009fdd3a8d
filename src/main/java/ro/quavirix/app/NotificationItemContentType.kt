/*
 * Turns an item-based content-type function into an index lookup over items; an index outside the
 * list throws.
 */
package ro.quavirix.app

class NotificationItemContentType(
    private val contentType: (AppNotification) -> Any?,
    private val items: List<AppNotification>
) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
