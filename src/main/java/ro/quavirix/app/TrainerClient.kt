/*
 * Holds a client's profile fields and derives a display name from them.
 */
package ro.quavirix.app

data class TrainerClient(
    val id: Int,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val objective: String? = null,
    val active: Int? = null,
    val latestWeight: String? = null,
    val scheduledCount: Int? = null,
    val lastActivity: String? = null,
) {
    /**
     * Trim drops the stray space when a name part is missing, and with both absent the name shows
     * as Client.
     */
    val fullName: String get() = "${firstName.orEmpty()} ${lastName.orEmpty()}".trim().ifEmpty { "Client" }
}
