/*
 * A no-argument callback whose invocation does nothing at all.
 */
package ro.quavirix.app

private class EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
