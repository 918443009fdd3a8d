package ro.quavirix.app

/**
 * displayName never returns null and falls back to a generic label.
 */
data class LibraryExercise(
    val id: Int,
    val name: String? = null,
    val muscleGroup: String? = null,
    val instructions: String? = null,
    val imageUrl: String? = null,
) { val displayName: String get() = name ?: "Exercițiu" }
