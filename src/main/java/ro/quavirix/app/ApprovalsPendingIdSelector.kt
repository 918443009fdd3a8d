package ro.quavirix.app

internal class PendingIdSelector : (PendingUser) -> Any {
    /**
     * Rows are keyed by user id, so row state follows the user across reloads.
     */
    override fun invoke(it: PendingUser): Any = it.id
}
