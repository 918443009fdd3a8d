/*
 * Computes remaining divided by total as the rest progress fraction.
 */
package ro.quavirix.app

internal class RestProgressFraction(
    private val total: Int,
    private val remaining: Int,
) : () -> Float {
    /**
     * A zero total returns 0f; for example, 30 remaining of 120 gives 0.25.
     */
    override fun invoke(): Float = if (total == 0) 0f else remaining.toFloat() / total
}
