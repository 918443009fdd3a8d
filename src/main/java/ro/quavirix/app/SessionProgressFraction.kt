/*
 * Gives a session's completed sets as a fraction of its total sets.
 */
package ro.quavirix.app

/**
 * A total of zero gives 0f instead of dividing; 3 of 12 gives 0.25.
 */
internal class SessionProgressFraction(private val s: Session) : () -> Float { override fun invoke(): Float = if (s.totalSets>0) s.completedSets.toFloat()/s.totalSets else 0f }
