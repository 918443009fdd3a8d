/*
 * Key function that maps each workout to its id.
 */
package ro.quavirix.app

internal object WorkoutIdKey : (Workout) -> Any {
    override fun invoke(workout: Workout): Any = workout.id
}
