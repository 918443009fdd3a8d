package ro.quavirix.app

import org.json.JSONObject

class Profile(val map: JSONObject) {
    val id: Int get() = map.intOr("id") ?: 0
    val firstName: String get() = map.str("first_name") ?: ""
    val lastName: String get() = map.str("last_name") ?: ""
    val email: String? get() = map.str("email")
    val gender: String? get() = map.str("gender")
    val objective: String? get() = map.str("objective")
    /**
     * A missing audio_rest reads as null, and null != 0, so it counts as enabled.
     */
    val audioRest: Boolean get() = map.intOr("audio_rest") != 0
    /**
     * If both name parts are empty after trim, this falls back to the email and then to a generic
     * label.
     */
    val fullName: String get() = "$firstName $lastName".trim().ifEmpty { email ?: "Utilizator" }
}
