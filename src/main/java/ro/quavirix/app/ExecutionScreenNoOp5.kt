package ro.quavirix.app

/**
 * A second shared no-op callback for slots needing no action.
 */
internal object ExecutionScreenNoOp5 : (() -> Unit) {
    override operator fun invoke() = Unit
}
