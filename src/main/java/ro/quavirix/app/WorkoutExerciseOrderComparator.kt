/*
 * Orders exercises ascending by order, treating a missing order as 0.
 */
package ro.quavirix.app

internal class WorkoutExerciseOrderComparator : Comparator<WorkoutExercise> {
    override fun compare(a: WorkoutExercise, b: WorkoutExercise): Int = (a.order ?: 0).compareTo(b.order ?: 0)
}
