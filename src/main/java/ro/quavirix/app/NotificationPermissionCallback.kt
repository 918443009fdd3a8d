package ro.quavirix.app

/**
 * A grant and a denial have exactly the same effect: none.
 */
internal object NotificationPermissionCallback : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // Rezultatul cererii de permisiune este ignorat.
    }
}
