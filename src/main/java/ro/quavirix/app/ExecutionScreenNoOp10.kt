package ro.quavirix.app

/**
 * Shared no-op callback; one singleton instance serves every use.
 */
internal object ExecutionScreenNoOp10 : (() -> Unit) {
    override operator fun invoke() = Unit
}
