/*
 * Passes -15 to onAdjust each time it is invoked.
 */
package ro.quavirix.app

internal class RestAdjustDown(
    private val onAdjust: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() = onAdjust(-15)
}
