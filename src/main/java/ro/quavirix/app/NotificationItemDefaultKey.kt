package ro.quavirix.app

/**
 * Returns null for every input, so no item gets its own value.
 */
object NotificationItemDefaultKey : Function1<Any?, Nothing?> {
        override fun invoke(item: Any?): Nothing? = null
    }
