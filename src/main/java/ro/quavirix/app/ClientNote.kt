/*
 * One note about a client; id is 0 when absent.
 */
package ro.quavirix.app

data class ClientNote(
    val id: Int,
    val content: String?,
    val authorEmail: String?,
    val createdAt: String?
)
