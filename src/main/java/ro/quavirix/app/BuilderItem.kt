/*
 * Holds one exercise entry's settings as text fields, defaulting to three sets, ten reps and 90
 * rest.
 */
package ro.quavirix.app

data class BuilderItem(
    val exercise: LibraryExercise? = null,
    val typeId: Int = 0,
    val sets: String = "3",
    val reps: String = "10",
    val weight: String = "",
    val duration: String = "",
    val distance: String = "",
    val rest: String = "90",
    val weightProg: Boolean = false,
    val setWeights: List<String> = emptyList(),
    val repsProg: Boolean = false,
    val setReps: List<String> = emptyList(),
    val tempo: String = ""
) { val setsCount get() = maxOf(1, sets.toIntOrNull() ?: 1) }
