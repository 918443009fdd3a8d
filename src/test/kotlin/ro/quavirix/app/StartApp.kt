/*
 * A launcher rather than a regular test. It reads the "account" property, saves that account's
 * credentials, launches MainActivity and screenshots the first screen and then every tab of the
 * signed-in role. Each screenshot comes after a fixed wall-clock settle.
 */
package ro.quavirix.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData

/**
 * The start command (README): `mvn -B test -Dtest=StartApp [-Daccount=client|trainer|solo|admin|none]`.
 * Runs MainActivity under Robolectric against the stub server (stubs/), signed in with a seeded
 * account, and saves the first screen and every tab as target/screenshots/app-ACCOUNT-N.png.
 * Not part of `mvn -B test` (its name is no test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Waits ms of wall-clock time; the wait's timeout is ms + 10 s, so the timeout cannot fire
     * before the time has passed.
     */
    private fun settle(ms: Long = 1500) { val end = System.currentTimeMillis() + ms; rule.waitFor(ms + 10_000) { System.currentTimeMillis() > end } }

    @Test fun start() {
        // "client" by default; "none" or any unknown value saves nothing, so the app starts signed
        // out.
        val account = System.getProperty("account", "client")
        when (account) {
            "client" -> stub.saveCredentials(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
            "trainer" -> stub.saveCredentials(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
            "solo" -> stub.saveCredentials(StubData.SOLO_EMAIL, StubData.SOLO_PASSWORD)
            "admin" -> stub.saveCredentials(StubData.SUPERADMIN_EMAIL, StubData.SUPERADMIN_PASSWORD)
        }
        // use closes the scenario when the block ends, including on the early return.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitFor { Auth.state != Auth.State.LOADING }
            settle()
            scenario.onActivity { screenshot(it, "app-$account-0") }
            // Signed out: only screenshot 0 is taken.
            if (Auth.state != Auth.State.LOGGED_IN) return
            // The tab set depends on the role; index i + 1 keeps 0 for the first screen.
            val tabs = if (Auth.isClientOrSolo()) listOf("Acasă", "Antrenamente", "Progres", "Notificări", "Profil")
                else listOf("Clienți", "Antrenamente", "Exerciții", "Notificări", "Profil")
            tabs.forEachIndexed { i, tab ->
                rule.onAllNodes(hasText(tab) and hasClickAction()).onFirst().performClick()
                settle()
                scenario.onActivity { screenshot(it, "app-$account-${i + 1}") }
            }
        }
    }
}
