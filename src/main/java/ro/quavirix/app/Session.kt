/*
 * Holds one session's exercises and derives set counts from them.
 */
package ro.quavirix.app

data class Session(
    val id: Int,
    val startedAt: String? = null,
    val title: String? = null,
    val exercises: List<SessionExercise> = emptyList(),
) {
    /**
     * Recomputed on each read; zero for an empty exercise list.
     */
    val totalSets: Int get() = exercises.sumOf { it.sets.size }
    val completedSets: Int get() = exercises.sumOf { ex -> ex.sets.count { it.completed } }
}
