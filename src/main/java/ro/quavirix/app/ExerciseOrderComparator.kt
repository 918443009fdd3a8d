/*
 * Orders session exercises by ascending order value, treating a null order as 0.
 */
package ro.quavirix.app

import kotlin.Comparator
import kotlin.comparisons.compareValues

internal class ExerciseOrderComparator : Comparator<SessionExercise> {
    override fun compare(a: SessionExercise, b: SessionExercise): Int =
        compareValues(a.order ?: 0, b.order ?: 0)
}
