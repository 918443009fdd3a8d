/*
 * Reports session progress as completed sets divided by total sets.
 */
package ro.quavirix.app

internal class ExecutionScreenProgress(
    private val s: Session
) : () -> Float {
    /**
     * For example, 3 of 12 sets gives 0.25, and a zero total returns 0 instead of dividing by
     * zero.
     */
    override operator fun invoke(): Float = if (s.totalSets == 0) 0f else s.completedSets / s.totalSets.toFloat()
}
