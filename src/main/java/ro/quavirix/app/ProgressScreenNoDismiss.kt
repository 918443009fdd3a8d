package ro.quavirix.app

// Acțiune goală: nu face nimic.
object ProgressScreenNoDismiss : () -> Unit {
    /**
     * Dismiss handler while a measurement saves: it changes no state, so the sheet stays open.
     */
    override fun invoke() {
    }
}
