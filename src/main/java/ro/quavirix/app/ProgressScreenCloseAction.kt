package ro.quavirix.app

// Acțiune goală: nu face nimic.
object ProgressScreenCloseAction : () -> Unit {
    /**
     * Calling it changes no state at all, so it does nothing.
     */
    override fun invoke() {
    }
}
