package ro.quavirix.app

/**
 * Unknown roles are shown as sent, and a null role gives "".
 */
data class PendingUser(val id: Int, val email: String?, val role: String?) {
    val roleLabel: String
        get() = when (role) {
            "SUPERADMIN" -> "Superadmin"
            "ADMIN" -> "Antrenor"
            "SOLO" -> "Fitness Solo"
            "CLIENT" -> "Client"
            else -> role ?: ""
        }
}
