/*
 * Selector that maps a workout to its id as an Any? value.
 */
package ro.quavirix.app

private class WorkoutIdSelector : (Workout) -> Any? {
    override fun invoke(w: Workout) = w.id
}
