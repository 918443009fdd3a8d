package ro.quavirix.app

/**
 * Dismiss handler of the finished-workout dialog: Back and taps outside do nothing, so only OK
 * closes it.
 */
internal object FinishedDialogNoDismiss : () -> Unit {
    override operator fun invoke() = Unit
}
