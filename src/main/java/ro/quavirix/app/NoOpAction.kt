/*
 * Action that does nothing when invoked and returns Unit every time.
 */
package ro.quavirix.app

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
