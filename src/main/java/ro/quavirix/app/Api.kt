/*
 * Wraps calls to the server's api.php endpoint: buildUrl turns an action and query map into a URL
 * under the base stored in Prefs, raw performs one request on the IO dispatcher and returns the
 * status and body, and request and getArrayRaw parse that body or turn failures into ApiException.
 * The CookieManager installed in init keeps session cookies for every call in the process. When
 * csrf is set, it is sent as a header on POST. On a 401, Auth.relogin is tried once and the call
 * is repeated with retried = true.
 */
package ro.quavirix.app

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client pentru api.php.
 *
 * Sesiunea se păstrează prin cookie-uri, gestionate de CookieHandler-ul
 * implicit folosit de HttpURLConnection.
 */
object Api {
    const val DEFAULT_BASE = "https://gym-portal.example"

    /**
     * Read from Prefs on each access, so a value passed to setBase applies to the next URL built.
     */
    val base: String get() = Prefs.baseUrl

    fun setBase(v: String) { Prefs.baseUrl = v }

    init {
        // Cookie-urile de sesiune sunt păstrate pe toată durata procesului.
        val mgr = CookieManager()
        // ACCEPT_ALL stores cookies from any host, and setDefault replaces the process-wide
        // handler, so this affects every HttpURLConnection, not only those opened here.
        mgr.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(mgr)
    }

    class ApiException(val code: Int, message: String) : Exception(message)

    var csrf: String = ""   // token-ul CSRF: îl trimitem la POST, dacă e setat

    fun imageUrl(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return if (path.startsWith("http")) path else "$base/${path.trimStart('/')}"
    }

    internal fun buildUrl(action: String, query: Map<String, String> = emptyMap()): URL {
        // The action is always the first parameter, and each key and value is form-encoded, so a
        // space becomes "+".
        val qs = StringBuilder("action=" + URLEncoder.encode(action, "UTF-8"))
        for ((k, v) in query) {
            qs.append("&").append(URLEncoder.encode(k, "UTF-8"))
              .append("=").append(URLEncoder.encode(v, "UTF-8"))
        }
        return URL("$base/api.php?$qs")
    }

    /** Un singur request raw → (cod HTTP, corp). */
    internal suspend fun raw(
        method: String, action: String,
        body: JSONObject?, query: Map<String, String> = emptyMap()
    ): Pair<Int, String> = withContext(Dispatchers.IO) {
        val conn = buildUrl(action, query).openConnection() as HttpURLConnection
        // The connection is released even when writing or reading fails (a timeout, say).
        try {
            conn.apply {
                requestMethod = method
                connectTimeout = 30_000
                readTimeout = 30_000
                if (method == "POST") {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("User-Agent", "GymPortal-Android/2.9.26")
                    if (csrf.isNotEmpty()) setRequestProperty("X-CSRF-Token", csrf)
                    OutputStreamWriter(outputStream).use { it.write(body?.toString() ?: "{}") }
                }
            }
            val code = conn.responseCode
            // Statuses 200 to 399 are read from inputStream and the rest from errorStream; when no
            // stream is available the body is "".
            val text = (if (code in 200..399) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            code to text
        } finally {
            conn.disconnect()
        }
    }

    /** Request JSON cu auto-relogin la 401 (sesiunea a expirat). */
    suspend fun request(
        method: String, action: String,
        body: JSONObject? = null, query: Map<String, String> = emptyMap(),
        retried: Boolean = false
    ): JSONObject {
        val (code, text) = raw(method, action, body, query)
        // Only 200 counts as success, so other 2xx or 3xx codes fall to the error path below; a
        // 200 body that is not a JSON object throws code 0.
        if (code == 200) return try { JSONObject(text) }
                                catch (_: Exception) { throw ApiException(0, "Răspuns invalid de la server.") }
        // auth_login is excluded so that a rejected login does not start a relogin.
        if (code == 401 && !retried && action != "auth_login") {
            if (Auth.relogin()) return request(method, action, body, query, retried = true)
            throw ApiException(401, "Sesiunea a expirat. Autentifică-te din nou.")
        }
        // The server's "error" field becomes the message; an unparsable body or an empty field
        // gives the generic text with the status.
        val msg = try { JSONObject(text).optString("error") } catch (_: Exception) { "" }
        throw ApiException(code, msg.ifEmpty { "Eroare server ($code)." })
    }

    suspend fun get(action: String, query: Map<String, String> = emptyMap()) =
        request("GET", action, query = query)

    suspend fun post(action: String, body: JSONObject = JSONObject()) =
        request("POST", action, body)

    /** Unele endpoint-uri întorc un array JSON de-a dreptul. */
    suspend fun getArrayRaw(action: String, query: Map<String, String> = emptyMap(), retried: Boolean = false): JSONArray =
        withContext(Dispatchers.IO) {
            val (code, text) = raw("GET", action, null, query)
            // One relogin per call, as in request, so an endpoint that keeps answering 401 cannot loop.
            if (code == 401 && !retried && Auth.relogin()) return@withContext getArrayRaw(action, query, retried = true)
            // A 200 body that is not a JSON array throws JSONException rather than ApiException.
            if (code == 200) return@withContext JSONArray(text)
            // The generic message is used only when the body is not JSON at all.
            val msg = try { JSONObject(text).optString("error") } catch (_: Exception) { "Eroare server ($code)" }
            throw ApiException(code, msg)
        }
}
