/*
 * Key function that ignores its item and always returns null.
 */
package ro.quavirix.app

object NotificationItemDefaultKey : (Any?) -> Nothing? {
        override fun invoke(item: Any?): Nothing? = null
    }
