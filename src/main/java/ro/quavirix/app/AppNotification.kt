/*
 * Holds one notification record; a missing or zero read flag counts as unread.
 */
package ro.quavirix.app

data class AppNotification(
    val id: Int,
    val type: String? = null,
    val title: String? = null,
    val message: String? = null,
    val isRead: Int? = null,
    val createdAt: String? = null,
) {
    val unread: Boolean get() = (isRead ?: 0) == 0
}
