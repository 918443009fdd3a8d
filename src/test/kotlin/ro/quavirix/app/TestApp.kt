package ro.quavirix.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ro.quavirix.stubs.StubKeyStore
import ro.quavirix.stubs.StubServer

/**
 * Starts the stub server (stubs/) and points the app at it before MainActivity starts. Use it as
 * the outer rule: `@get:Rule(order = 0) val stub = StubRule(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)`
 * then `@get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()`; or StubRule() with
 * createEmptyComposeRule(), then stub.saveCredentials(...) and stub.launch(), which closes the activity after the test.
 * Without credentials the app starts signed out. Every test gets a freshly seeded server.
 */
class StubRule(private val email: String? = null, private val password: String? = null, private val access: String = "") : ExternalResource() {
    val server = StubServer()
    val data get() = server.data

    override fun before() {
        // The Compose test runs the app's coroutines on an unconfined dispatcher, so the code after
        // a request resumes on the request's thread; as InstantTaskExecutorRule does, let lifecycle
        // (NavController.popBackStack after a save) accept it as the main thread.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        server.start()
        StubKeyStore.install()
        resetApp()
        prefs().edit().putString("server_base_url", server.baseUrl).commit()
        if (email != null) saveCredentials(email, password ?: "", access)
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Launches MainActivity and closes it after the test, so no composition outlives it. */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    override fun after() {
        scenarios.forEach { it.close() }
        server.stop()
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    /** Saved credentials, as Auth.login leaves them (for an activity launched afterwards). */
    fun saveCredentials(email: String, password: String, access: String = "") {
        Prefs.init(ApplicationProvider.getApplicationContext())
        Prefs.email = email; Prefs.password = password; Prefs.accessType = access
    }

    companion object {
        fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("quavirix", Context.MODE_PRIVATE)

        /** Auth, Api and UpdateChecker are process-wide singletons: clear what an earlier test left. */
        fun resetApp() {
            fun set(o: Any, name: String, type: Class<*>, v: Any?) =
                o.javaClass.getDeclaredMethod(name, type).apply { isAccessible = true }.invoke(o, v)
            set(Auth, "setState", Auth.State::class.java, Auth.State.LOADING)
            set(Auth, "setUser", User::class.java, null)
            set(Auth, "setProfile", Profile::class.java, null)
            set(UpdateChecker, "setAvailable", UpdateChecker.Info::class.java, null)
            Api.csrf = ""
            (CookieHandler.getDefault() as? CookieManager)?.cookieStore?.removeAll()
        }
    }
}

/**
 * Waits until [condition] holds, running the main looper meanwhile: the app's requests finish on
 * other threads and come back through Dispatchers.Main, which ComposeTestRule.waitUntil never runs.
 * The Compose test resumes the app's code after a request on the request's thread, where it can
 * recompose and lay out; the main thread keeps out of Compose until those threads are done.
 */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        while (ioBusy() && System.currentTimeMillis() < end) Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("Condiția nu s-a îndeplinit în $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** True while a thread of Dispatchers.IO runs: a request, or the app's code resumed after it. */
private fun ioBusy() = Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }

/** Waits until [text] is on screen. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitFor(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Runs an Api call off the main thread and waits for it while the main looper runs (Auth.relogin
 * switches to Dispatchers.Main, so a runBlocking on the test thread would never return).
 */
fun <T> ComposeTestRule.api(call: suspend () -> T): T {
    var out: Result<T>? = null
    Thread { out = runCatching { runBlocking { call() } } }.start()
    waitFor(15_000) { out != null }
    return out!!.getOrThrow()
}

/**
 * Saves the activity's window (and a showing dialog over it) as target/screenshots/[name].png.
 * captureToImage() hangs under Robolectric's paused looper, so the views are drawn by hand.
 */
fun screenshot(activity: Activity, name: String) {
    val root = activity.window.decorView
    val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    root.draw(canvas)
    val dialog = ShadowDialog.getLatestDialog()
    if (dialog != null && dialog.isShowing) {
        val v = dialog.window!!.decorView
        canvas.drawColor(0x99000000.toInt())
        // Robolectric leaves dialog windows at (0,0); place it as Gravity.CENTER would
        canvas.save(); canvas.translate((bmp.width - v.width) / 2f, (bmp.height - v.height) / 2f); v.draw(canvas); canvas.restore()
    }
    val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
    File(dir, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** An exercise thumbnail: a clickable image, without text, description or role. */
private val thumbnail = SemanticsMatcher("exercise thumbnail") {
    it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text) == null &&
        it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Role) == null
}

/**
 * Taps the first exercise thumbnail, waits until the full-screen viewer shows the photo (the stub's
 * grey PNG) over its black backdrop, and closes it.
 */
fun ComposeTestRule.openAndClosePhoto() {
    onAllNodes(thumbnail).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    waitFor {
        val v = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        v != null && v.width > 0 && Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            .also { v.draw(Canvas(it)) }.getPixel(v.width / 2, v.height / 2) != Color.BLACK
    }
    onNodeWithText("Tap pentru închidere").performClick()
    waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
}
