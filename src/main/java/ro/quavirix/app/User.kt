/*
 * Holds a user's id, optional email and role, and a demo flag.
 */
package ro.quavirix.app

data class User(
    val id: Int,
    val email: String?,
    val role: String?,
    val isDemo: Boolean
)
