/*
 * Orders session exercises by ascending order, counting a null order as 0.
 */
package ro.quavirix.app

class SessionExerciseOrderComparator : Comparator<SessionExercise> {
    override fun compare(first: SessionExercise, second: SessionExercise): Int {
        return compareValues(first.order ?: 0, second.order ?: 0)
    }
}
