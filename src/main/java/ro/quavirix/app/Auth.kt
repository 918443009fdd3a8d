/*
 * Keeps the login state, current user and profile as Compose-observed state, and moves the session
 * through the Api and Prefs objects. login sends credentials, parses the reply with applyAuth and
 * only then saves the credentials. bootstrap restores a session at startup by calling auth_me and
 * falls back to relogin with the saved credentials. logout clears local state and the csrf token
 * whatever the server answers.
 */
package ro.quavirix.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Starea autentificării + profilul sportivului curent. */
object Auth {
    enum class State { LOADING, LOGGED_OUT, LOGGED_IN }

    /**
     * Starts at LOADING until bootstrap settles it to LOGGED_IN or LOGGED_OUT; only this object
     * can set it.
     */
    var state by mutableStateOf(State.LOADING)
        private set
    var user by mutableStateOf<User?>(null)
        private set
    var profile by mutableStateOf<Profile?>(null)
        private set

    val role: String? get() = user?.role
    fun isClientOrSolo(): Boolean = role == "CLIENT" || role == "SOLO"
    fun isSolo(): Boolean = role == "SOLO"
    fun isTrainer(): Boolean = role == "ADMIN" || role == "SUPERADMIN"
    val isSuperadmin: Boolean get() = role == "SUPERADMIN"
    val clientProfileId: Int? get() = profile?.id
    val roleLabel: String
        get() = when (role) {
            "CLIENT" -> "Client"
            "SOLO" -> "Fitness Solo"
            "ADMIN" -> "Antrenor"
            "SUPERADMIN" -> "Superadmin"
            else -> "Utilizator"
        }
    /**
     * With no profile or no stored setting, rest audio counts as on.
     */
    val audioRestOn: Boolean get() = profile?.audioRest ?: true

    /** Aplică răspunsul de login/me (user + profile + csrf). */
    fun applyAuth(o: JSONObject): User? {
        // A reply without a user object returns null before any state changes, and login treats
        // that as a failure.
        val u = o.optJSONObject("user") ?: return null
        // A missing id becomes 0, and any nonzero is_demo value counts as demo.
        val parsed = User(
            id = u.intOr("id") ?: 0,
            email = u.str("email"),
            role = u.str("role"),
            isDemo = (u.intOr("is_demo") ?: 0) != 0,
        )
        user = parsed
        // Profile and csrf are replaced only when the reply carries them, so an earlier profile
        // survives a reply that omits it.
        o.optJSONObject("profile")?.let { profile = Profile(it) }
        o.str("csrf_token")?.let { Api.csrf = it }
        return parsed
    }

    /** Încercare de restaurare a sesiunii la pornire. */
    suspend fun bootstrap() {
        if (!Prefs.hasCredentials) {
            state = State.LOGGED_OUT
            return
        }
        try {
            applyAuth(Api.get("auth_me"))
            state = State.LOGGED_IN
        } catch (e: Exception) {
            // Any auth_me failure, not just an expired session, leads to one silent login attempt.
            state = if (relogin()) State.LOGGED_IN else State.LOGGED_OUT
        }
    }

    suspend fun login(email: String, password: String, accessType: String) {
        val body = JSONObject()
            .put("email", email)
            .put("password", password)
            .put("access_type", accessType)
        val resp = Api.post("auth_login", body)
        // This check comes before the credentials are saved, so an invalid reply stores nothing.
        if (applyAuth(resp) == null) throw Api.ApiException(0, "Răspuns invalid de la server.")
        Prefs.email = email
        Prefs.password = password
        Prefs.accessType = accessType
        state = State.LOGGED_IN
    }

    /** Reautentificare silențioasă cu credențialele salvate. */
    suspend fun relogin(): Boolean {
        if (!Prefs.hasCredentials) return false
        return try {
            // Runs login on the main dispatcher, where it writes the Compose-observed fields.
            withContext(Dispatchers.Main) {
                login(Prefs.email, Prefs.password, Prefs.accessType)
            }
            true
        } catch (e: Exception) {
            // Only the csrf token is cleared here; the saved credentials remain.
            Api.csrf = ""
            false
        }
    }

    suspend fun logout() {
        // Server errors are ignored so the local clean-up below always runs.
        try {
            Api.post("auth_logout")
        } catch (_: Exception) {
        }
        Prefs.clearCredentials()
        user = null
        profile = null
        Api.csrf = ""
        state = State.LOGGED_OUT
    }

    suspend fun refreshMe() {
        applyAuth(Api.get("auth_me"))
    }

    fun applyProfile(p: Profile) {
        profile = p
    }
}
