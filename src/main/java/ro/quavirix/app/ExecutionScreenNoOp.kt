/*
 * A shared callback that does nothing, for places that need a no-argument action.
 */
package ro.quavirix.app

internal object ExecutionScreenNoOp : () -> Unit {
    override operator fun invoke() = Unit
}
