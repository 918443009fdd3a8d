/*
 * Checks what the app does at start: the tabs each role gets, signing out when no credentials are
 * saved, and restoring a session whose password was stored in plain text. start() saves
 * credentials when an email is given, launches through the stub, waits until Auth leaves LOADING,
 * and asserts each named tab is shown and clickable.
 */
package ro.quavirix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData

/** The start job: Prefs.init, the saved session restored (auth_me, else a silent relogin), the role's tabs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private fun start(email: String?, password: String?, vararg tabs: String): ActivityScenario<MainActivity> {
        // password must be non-null whenever email is given; with a null email, nothing is saved.
        if (email != null) stub.saveCredentials(email, password!!)
        val scenario = stub.launch()
        rule.waitFor { Auth.state != Auth.State.LOADING }
        // hasClickAction targets the tab itself rather than any other text with the same words.
        tabs.forEach { rule.waitForText(it); rule.onNode(hasText(it) and hasClickAction()).assertIsDisplayed() }
        return scenario
    }

    @Test fun clientSeesClientTabs() {
        start(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD, "Acasă", "Antrenamente", "Progres", "Notificări", "Profil")
            .onActivity { screenshot(it, "start-client") }
        assertEquals("CLIENT", Auth.role)
    }

    @Test fun trainerSeesTrainerTabs() {
        start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD, "Clienți", "Antrenamente", "Exerciții", "Notificări", "Profil")
        // The trainer account's role is ADMIN.
        assertEquals("ADMIN", Auth.role)
    }

    @Test fun withoutCredentialsSignedOut() {
        start(null, null).onActivity { screenshot(it, "start-signed-out") }
        assertEquals(Auth.State.LOGGED_OUT, Auth.state)
        rule.onNodeWithText("Acasă").assertDoesNotExist()
        rule.onNodeWithText("Clienți").assertDoesNotExist()
    }

    @Test fun expiredSessionRestoredBySilentRelogin() {
        // credentials as an earlier version saved them, the password in plain text
        StubRule.prefs().edit().putString("creds_email", StubData.CLIENT_EMAIL).putString("creds_password", StubData.CLIENT_PASSWORD).commit()
        start(null, null, "Acasă")
        // the start's relogin saved the password again, encrypted; the relogin below decrypts it
        assertFalse(StubRule.prefs().all.values.any { StubData.CLIENT_PASSWORD in "$it" })
        // The server drops its sessions, so the next call must sign in again.
        stub.server.forgetSessions()
        val logins = stub.server.calls.count { it.startsWith("auth_login") }
        assertTrue(rule.api { Api.get("dashboard") }.has("stats"))
        // Exactly one more auth_login call, the silent relogin using the decrypted password.
        assertEquals(logins + 1, stub.server.calls.count { it.startsWith("auth_login") })
    }
}
