// A small stand-in for the app's server (api.php), for the tests and the start command:
// the HTTP core (JDK HttpServer on 127.0.0.1, a free port), cookie sessions, the CSRF check,
// routing by ?action=, app-version.json, placeholder images, and the hooks tests use.
package ro.quavirix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StubError(val code: Int, message: String) : Exception(message)

class Sess(val id: String, val userId: Int, val csrf: String)

/** One api.php request: its parameters (query string and JSON body in one object) and its session. */
class Call(val server: StubServer, val p: JSONObject, val session: Sess?) {
    val data get() = server.data
    var setCookie: String? = null
    val user: User get() = session?.let { s -> data.users.firstOrNull { it.id == s.userId } } ?: throw StubError(401, "Sesiunea a expirat. Autentifică-te din nou.")
    val profile: Profile get() = data.profileOf(user)
    fun int(k: String) = p.int(k)
    fun need(k: String) = p.int(k) ?: throw StubError(400, "Lipsește câmpul $k.")
    fun dbl(k: String) = p.dbl(k)
    fun txt(k: String) = p.txt(k)
    fun isTrainer() = user.role == "ADMIN" || user.role == "SUPERADMIN"
    /** The client profile [id] if the caller may act on it, else 403. */
    fun client(id: Int): Profile = data.profile(id)?.takeIf { data.canAccess(user, id) } ?: throw StubError(403, "Nu ai acces la acest client.")
    fun workout(id: Int): Workout {
        val w = data.workout(id) ?: throw StubError(404, "Antrenamentul nu a fost găsit.")
        if (!data.canAccess(user, w.clientId)) throw StubError(403, "Nu ai acces la acest antrenament.")
        return w
    }
}

fun JSONObject.value(k: String): Any? = opt(k)?.takeIf { it != JSONObject.NULL }
fun JSONObject.int(k: String): Int? = when (val v = value(k)) {
    is Number -> v.toInt(); is String -> v.trim().toDoubleOrNull()?.toInt(); is Boolean -> if (v) 1 else 0; else -> null }
fun JSONObject.dbl(k: String): Double? = when (val v = value(k)) {
    is Number -> v.toDouble(); is String -> v.trim().replace(',', '.').toDoubleOrNull(); else -> null }
fun JSONObject.txt(k: String): String? = value(k)?.toString()

/** A JSON object of the pairs whose value is not null. */
fun obj(vararg kv: Pair<String, Any?>) = JSONObject().apply { kv.forEach { (k, v) -> putOpt(k, v) } }
fun arr(items: List<Any>) = JSONArray().apply { items.forEach { put(it) } }

class StubServer(val data: StubData = StubData()) {
    class Route(val post: Boolean, val public: Boolean, val fn: (Call) -> Any)

    val routes = HashMap<String, Route>()
    val sessions = HashMap<String, Sess>()
    /** Every api.php call received, as "action {body}", and each app-version.json read, for tests to inspect. */
    val calls: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    private val failures = HashMap<String, StubError>()
    private var server: HttpServer? = null
    var baseUrl = ""; private set
    // what /app-version.json announces (26 is the app's own versionCode, so nothing new by default)
    var versionCode = 26; var versionName = "2.9.26"; var versionMessage: String? = null

    init { authRoutes(); workoutRoutes(); sessionRoutes(); progressRoutes(); trainerRoutes(); profileRoutes() }

    fun get(action: String, public: Boolean = false, fn: (Call) -> Any) { routes[action] = Route(false, public, fn) }
    fun post(action: String, public: Boolean = false, fn: (Call) -> Any) { routes[action] = Route(true, public, fn) }

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return baseUrl
    }

    fun stop() { server?.stop(0); server = null }

    /** The server forgets every session, as when they expire. */
    fun forgetSessions() = synchronized(data) { sessions.clear() }

    /** The next call of [action] fails with [code] and {"error": message}; with code 200, [message] is sent as the raw body. */
    fun failNext(action: String, code: Int = 500, message: String = "Eroare internă a serverului.") =
        synchronized(data) { failures[action] = StubError(code, message) }

    /** What app-version.json announces; its download link is on this server's host. */
    fun announce(code: Int, name: String, message: String? = null) { versionCode = code; versionName = name; versionMessage = message }

    private fun handle(ex: HttpExchange) {
        var type = "application/json; charset=utf-8"
        var code = 200
        val extra = mutableMapOf<String, String>()
        val bytes = try {
            synchronized(data) {
                val path = ex.requestURI.path
                when {
                    path == "/api.php" -> api(ex, extra).toString().toByteArray()
                    path == "/app-version.json" -> { calls += "app-version.json"; obj("versionCode" to versionCode, "versionName" to versionName,
                        "downloadUrl" to "$baseUrl/download/quavirix-$versionName.apk", "message" to versionMessage).toString().toByteArray() }
                    Regex(".*\\.(png|jpe?g|webp)$").matches(path) -> { type = "image/png"; PNG }
                    else -> throw StubError(404, "Nu a fost găsit.")
                }
            }
        } catch (e: StubError) {
            code = e.code; (if (code == 200) e.message!! else obj("error" to e.message).toString()).toByteArray()
        } catch (e: Throwable) {
            e.printStackTrace()
            code = 500; obj("error" to "Eroare internă a serverului.").toString().toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        extra.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun api(ex: HttpExchange, headers: MutableMap<String, String>): Any {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val p = try { if (text.isBlank()) JSONObject() else JSONObject(text) } catch (e: Exception) { throw StubError(400, "Cerere invalidă.") }
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=").dec() to it.substringAfter("=").dec() }
        val action = query["action"] ?: ""
        calls += "$action $p"
        query.forEach { (k, v) -> if (k != "action") p.put(k, v) }
        val sid = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("QSID=") }?.substringAfter("=")
        val sess = sessions[sid]
        failures.remove(action)?.let { throw it }
        val r = routes[action] ?: throw StubError(404, "Acțiune necunoscută.")
        if (r.post != (ex.requestMethod == "POST")) throw StubError(405, "Metodă nepermisă.")
        if (!r.public) {
            if (sess == null) throw StubError(401, "Sesiunea a expirat. Autentifică-te din nou.")
            if (r.post && ex.requestHeaders.getFirst("X-CSRF-Token") != sess.csrf) throw StubError(403, "Token CSRF invalid.")
        }
        val call = Call(this, p, sess)
        val out = r.fn(call)
        call.setCookie?.let { headers["Set-Cookie"] = "QSID=$it; Path=/; HttpOnly" }
        return out
    }

    /** Opens a session for [u]; its id goes out as the cookie. */
    fun openSession(call: Call, u: User): Sess {
        val s = Sess(UUID.randomUUID().toString().replace("-", ""), u.id, UUID.randomUUID().toString().replace("-", ""))
        sessions[s.id] = s
        call.setCookie = s.id
        return s
    }

    private fun String.dec() = URLDecoder.decode(this, "UTF-8")

    companion object {
        /** An 8×8 grey PNG, served for every image path (exercise photos). */
        val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPomrwAK2IYWhIAcs1vQca4+u0AAAAASUVORK5CYII=")
    }
}
