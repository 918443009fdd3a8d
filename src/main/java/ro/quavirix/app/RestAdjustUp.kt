/*
 * Passes 15 to onAdjust each time it is invoked, the counterpart of RestAdjustDown.
 */
package ro.quavirix.app

internal class RestAdjustUp(
    private val onAdjust: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() = onAdjust(15)
}
