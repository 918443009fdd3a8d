/*
 * Key selector that maps a library exercise to its id, typed as Any.
 */
package ro.quavirix.app

internal object LibraryExerciseId : (LibraryExercise) -> Any {
    override operator fun invoke(exercise: LibraryExercise): Any {
        return exercise.id
    }
}
