/*
 * Callback that does nothing, for dialog slots that need a handler.
 */
package ro.quavirix.app

internal object DuplicateDialogNoOp : () -> Unit {
    override fun invoke() = Unit
}
