/*
 * Item transform that replaces the builder item's exercise with the chosen library exercise.
 */
package ro.quavirix.app

internal class SelectLibraryExercise(private val exercise: LibraryExercise) : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem): BuilderItem {
        return b.copy(exercise = exercise)
    }
}
