/*
 * Key selector that maps each AppNotification to its id.
 */
package ro.quavirix.app

object NotificationIdSelector : (AppNotification) -> Any {
        override fun invoke(n: AppNotification) = n.id
    }
