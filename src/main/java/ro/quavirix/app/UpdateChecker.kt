package ro.quavirix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Verifică update-ul aplicației pe baza endpoint-ului de pe server:
 *   GET {Prefs.baseUrl}/app-version.json
 *   → { versionCode, versionName, downloadUrl, message }
 *
 * Dacă versionCode-ul remote e mai mare decât cel local, punem info-ul în
 * `available` (Compose state) ca să se afișeze banner-ul.
 *
 * Throttle: max 1 verificare / 24h pentru a nu face request-uri la fiecare launch.
 * Dismiss-ul (X pe dialog) memorizează versionCode-ul și nu re-anunță aceeași
 * versiune.
 */
object UpdateChecker {

    private const val LAST_CHECK = "quavirix_last_update_check"
    private const val DISMISSED_VC = "quavirix_update_dismissed_version"
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private const val COOLDOWN_MS = 24L * 60 * 60 * 1000

    data class Info(
        val versionCode: Int,
        val versionName: String,
        val downloadUrl: String,
        val message: String?
    )

    /**
     * Observabil din Compose. E null cât timp nu există o versiune nouă de
     * anunțat, sau după dismiss / deschiderea download-ului.
     */
    var available by mutableStateOf<Info?>(null)
        private set

    /**
     * Verifică doar dacă nu s-a verificat în ultimele 24h.
     */
    fun maybeCheck(context: Context) {
        val prefs = context.getSharedPreferences("quavirix_updates", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val last = prefs.getLong(LAST_CHECK, 0L)
        // A clock set backwards makes the difference negative, which also skips the check until
        // time passes the stored value.
        if (now - last < COOLDOWN_MS) return
        // The time is saved before the request, so a failed or offline check still uses up the 24h
        // window.
        prefs.edit().putLong(LAST_CHECK, now).apply()
        checkAsync(context)
    }

    /**
     * Force re-check (ignoră cooldown-ul).
     */
    fun checkNow(context: Context) {
        val prefs = context.getSharedPreferences("quavirix_updates", Context.MODE_PRIVATE)
        prefs.edit().putLong(LAST_CHECK, System.currentTimeMillis()).apply()
        checkAsync(context)
    }

    private fun checkAsync(context: Context) {
        // Only the application context is captured, so the background thread holds no Activity.
        val appCtx = context.applicationContext
        Thread {
            var conn: HttpURLConnection? = null
            try {
                val base = Prefs.baseUrl
                val url = URL("$base/app-version.json")
                conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 5000
                    readTimeout = 5000
                    instanceFollowRedirects = true
                }
                if (conn.responseCode != 200) return@Thread

                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                val remoteVc = json.optInt("versionCode", 0)
                // optInt yields 0 for a missing or non-numeric field, so such responses are
                // dropped here.
                if (remoteVc <= 0) return@Thread
                // versionCode-ul aplicației instalate
                if (remoteVc <= BuildConfig.VERSION_CODE) return@Thread

                // Skip dacă userul a închis dialog-ul pentru aceeași versiune
                val prefs = appCtx.getSharedPreferences("quavirix_updates", Context.MODE_PRIVATE)
                // The default 0 never matches: remoteVc is already above the installed version.
                if (remoteVc == prefs.getInt(DISMISSED_VC, 0)) return@Thread

                val dlUrl = json.optString("downloadUrl", "")
                if (dlUrl.isBlank()) return@Thread

                // Acceptăm doar URL-uri de download pe același host ca API-ul
                // din baseUrl, ca un răspuns compromis să nu poată trimite
                // userul la un APK ostil.
                val host = try { URL(dlUrl).host } catch (_: Exception) { "" }
                val allowedHost = try { URL(Prefs.baseUrl).host } catch (_: Exception) { "" }
                // Only the host is compared, ignoring case; a URL that fails to parse gives an
                // empty host and is rejected.
                if (host.isEmpty() || allowedHost.isEmpty() ||
                        !host.equals(allowedHost, ignoreCase = true)) return@Thread

                val info = Info(
                    versionCode = remoteVc,
                    versionName = json.optString("versionName", "").ifBlank { "versiune nouă" },
                    downloadUrl = dlUrl,
                    message = json.optString("message", "").ifBlank { null }
                )
                // Setează state-ul pe main thread (Compose observer)
                Handler(Looper.getMainLooper()).post {
                    // Compose state is written on the main thread; the background thread only
                    // builds Info.
                    available = info
                }
            } catch (_: Throwable) {
                // Silently — lipsa internetului sau serverul jos nu trebuie să
                // distragă userul. Re-încercăm la următorul maybeCheck (după 24h).
            } finally {
                // Releases the connection whatever the outcome, a non-200 answer included.
                conn?.disconnect()
            }
        }.start()
    }

    /**
     * Userul a apăsat X pe dialog. Memorizăm versionCode-ul ca să nu re-anunțăm
     * aceeași versiune, dar o versiune NOUĂ (vc mai mare) va re-apărea normal.
     */
    fun dismiss(context: Context) {
        // With nothing shown, no version is stored; the state is cleared either way.
        available?.let {
            val prefs = context.getSharedPreferences("quavirix_updates", Context.MODE_PRIVATE)
            prefs.edit().putInt(DISMISSED_VC, it.versionCode).apply()
        }
        available = null
    }

    /**
     * Userul a apăsat "DESCARCĂ" — deschide URL-ul de download.
     */
    fun openDownload(context: Context) {
        // The banner is cleared even when no app can open the URL, and the version is not stored
        // as dismissed, so the next check can announce it again.
        available?.let {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.downloadUrl))
                context.startActivity(intent)
            } catch (_: Throwable) {
                // ignore — nu există aplicație care să deschidă URL-ul.
            }
        }
        // Dismiss-uim automat după tap — flow-ul a fost finalizat.
        available = null
    }
}
