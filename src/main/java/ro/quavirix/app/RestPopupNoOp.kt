/*
 * Callback that does nothing, for rest popup slots that need a handler.
 */
package ro.quavirix.app

internal object RestPopupNoOp : () -> Unit {
    override fun invoke() = Unit
}
