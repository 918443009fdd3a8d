/*
 * One session record; every field except id defaults to null.
 */
package ro.quavirix.app

data class ClientSession(
    val id: Int,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val durationSeconds: Int? = null,
    val dayName: String? = null
)
