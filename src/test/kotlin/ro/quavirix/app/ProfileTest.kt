/*
 * Covers the notification filter, editing the profile, changing the server address and the update
 * notice, each time signed in as the client. start() saves the credentials, launches, waits for
 * the dashboard and optionally opens a tab. The server test starts a second StubServer and checks
 * that its URL survives an activity recreate in Prefs.baseUrl and receives the next dashboard
 * call. The update test makes the stub announce a version, dismisses it, and then clears the
 * last-check time to force a second check.
 */
package ro.quavirix.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData
import ro.quavirix.stubs.StubServer

/** Notifications, profile, server change and the update notice (jobs 12-14). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// At 411dp Robolectric measures a dialog at 320dp and then wider on every frame, so a text field in
// a dialog never lets Compose idle; at 600dp it is measured once.
@Config(qualifiers = "w600dp-h891dp-xhdpi")
class ProfileTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * "Acasă" on screen is the sign that sign-in finished and the dashboard tabs exist before a
     * tab is clicked.
     */
    private fun start(tab: String? = null): ActivityScenario<MainActivity> {
        stub.saveCredentials(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        val scenario = stub.launch()
        rule.waitForText("Acasă")
        if (tab != null) rule.onNodeWithText(tab).performClick()
        return scenario
    }

    /**
     * Counts matching nodes without failing when there are none.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun unreadFilterHidesReadNotifications() {
        start("Notificări")
        rule.waitForText("Cont aprobat")
        assertEquals(3, count("Antrenament nou"))
        rule.onNodeWithText("Necitite").performClick()
        rule.waitFor { count("Cont aprobat") == 0 }
        // Three "Antrenament nou" items with one read leaves two under "Necitite", and the read
        // "Cont aprobat" is hidden too.
        assertEquals(2, count("Antrenament nou"))
        rule.onNodeWithText("Toate").performClick()
        rule.waitForText("Cont aprobat")
    }

    @Test fun editedNameShowsOnProfileAndDashboard() {
        start("Profil")
        rule.waitForText("Maria Ionescu")
        rule.onNodeWithText("Feminin").assertExists()
        rule.onNodeWithText("Slăbire").assertExists()
        rule.onNodeWithText("Editează datele personale").performScrollTo().performClick()
        rule.waitForText("Prenume")
        // The first-name field is found by its current text.
        rule.onNodeWithText("Maria").performTextReplacement("Mara")
        // Restricted to the dialog because the profile screen behind it also shows "Feminin"; the
        // click opens the gender choices.
        rule.onNode(hasText("Feminin") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("Altul")
        rule.onNodeWithText("Altul").performClick()
        rule.onNodeWithText("Salvează").performClick()
        rule.waitForText("Mara Ionescu")
        val p = stub.data.profileOf(stub.data.user(StubData.CLIENT_EMAIL)!!)
        assertEquals("Mara", p.firstName)
        // Choosing "Altul" is stored as OTHER.
        assertEquals("OTHER", p.gender)
        rule.onNodeWithText("Acasă").performClick()
        // The dashboard greeting picks up the new first name.
        rule.waitForText("Bun venit, Mara!")
    }

    @Test fun blankLastNameKeepsSaveDisabled() {
        start("Profil")
        rule.onNodeWithText("Editează datele personale").performScrollTo().performClick()
        rule.waitForText("Prenume")
        rule.onNodeWithText("Salvează").assertIsEnabled()
        // A single space counts as blank, so Save must turn disabled.
        rule.onNodeWithText("Ionescu").performTextReplacement(" ")
        rule.waitFor { true }
        rule.onNodeWithText("Salvează").assertIsNotEnabled()
    }

    @Test fun changedServerIsKeptAcrossARestart() {
        val other = StubServer()
        // The second server's base URL; finally stops this server even when an assert fails.
        val url = other.start()
        try {
            val scenario = start("Profil")
            rule.onNodeWithText("Schimbă serverul").performScrollTo().performClick()
            rule.waitForText("Domeniu")
            // The dialog's only text field holds the server address.
            rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(url)
            rule.onNodeWithText("Salvează").performClick()
            rule.waitForText(url)
            // Recreating the activity keeps the process, so the value must come back from saved
            // prefs.
            scenario.recreate()
            rule.waitForText("Acasă")
            assertEquals(url, Prefs.baseUrl)
            rule.onNodeWithText("Acasă").performClick()
            // The next dashboard request must reach the new server, not the rule's own stub.
            rule.waitFor { other.calls.any { it.startsWith("dashboard") } }
        } finally { other.stop() }
    }

    @Test fun announcedVersionShowsOnceAndNotAgainAfterLater() {
        stub.server.announce(27, "2.9.27", "Corecturi mici.")
        val scenario = start()
        rule.waitForText("Versiune nouă disponibilă")
        rule.onNodeWithText("Corecturi mici.", substring = true).assertExists()
        rule.onNodeWithText("Mai târziu").performClick()
        rule.waitFor { count("Versiune nouă disponibilă") == 0 }
        // past the 24 h pause, the same version is not announced again
        androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSharedPreferences("quavirix_updates", 0).edit().putLong("quavirix_last_update_check", 0).commit()
        scenario.recreate()
        // A second fetch of app-version.json shows the check ran again; the dismissed version must
        // still stay hidden.
        rule.waitFor { stub.server.calls.count { it == "app-version.json" } == 2 }
        rule.waitForText("Acasă")
        assertTrue(count("Versiune nouă disponibilă") == 0)
    }
}
