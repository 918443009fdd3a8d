/*
 * Drives the sign-in, registration and sign-out screens of MainActivity in Robolectric against the
 * stub server, and checks what each leaves in the stored preferences, the auth state and the
 * stub's data. StubRule is the outer rule, so its server and data exist before the compose rule
 * attaches; each test then launches the activity through it, either signed out or with saved
 * credentials. Failures are injected per endpoint with failNext, which apiErrorsReachTheCaller
 * uses to check how error statuses and unparsable bodies surface as exception messages.
 */
package ro.quavirix.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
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

/** Sign in, register, sign out (jobs 2-4) and the transport rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// At 411dp Robolectric measures a dialog at 320dp and then wider on every frame, so a text field in
// a dialog never lets Compose idle; at 600dp it is measured once.
@Config(qualifiers = "w600dp-h891dp-xhdpi")
class AuthTest {
    /**
     * Order 0 makes the stub rule the outer one: it is set up before the compose rule and torn
     * down after it.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Waits for the sign-in button text, so callers start from a composed sign-in screen.
     */
    private fun signedOut(): ActivityScenario<MainActivity> =
        stub.launch().also { rule.waitForText("Autentificare") }

    private fun signIn(email: String, password: String) {
        // The first match is taken because more than one node can read "Email"; replacement drops
        // any text already in the field, while the password is typed onto whatever that field
        // holds.
        rule.onAllNodesWithText("Email")[0].performTextReplacement(email)
        rule.onNodeWithText("Parolă").performTextInput(password)
        rule.onNodeWithText("Autentificare").performClick()
    }

    private fun field(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)

    @Test fun signInAfterChangingTheServer() {
        val url = stub.server.baseUrl
        // commit, not apply, writes the stored server address synchronously so it is already in
        // place when the activity starts.
        StubRule.prefs().edit().putString("server_base_url", "http://127.0.0.1:9").commit()
        signedOut()
        rule.onNodeWithText("Schimbă serverul").performClick()
        rule.waitForText("http://127.0.0.1:9")
        // A trailing slash is added on purpose: the assertion below expects the saved base URL
        // without it, so the app trims it.
        rule.onNodeWithText("http://127.0.0.1:9").performTextReplacement("$url/")
        rule.onNodeWithText("Salvează").performClick()
        // The dialog counts as closed once its "Domeniu" label is gone.
        rule.waitFor { rule.onAllNodesWithText("Domeniu").fetchSemanticsNodes().isEmpty() }
        assertEquals(url, Prefs.baseUrl)
        signIn(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        listOf("Acasă", "Progres", "Notificări").forEach { rule.waitForText(it) }
        assertEquals(StubData.CLIENT_EMAIL, Prefs.email)
        // the password is saved for the silent relogin, but not as plain text
        assertFalse(StubRule.prefs().all.values.any { StubData.CLIENT_PASSWORD in "$it" })
    }

    @Test fun wrongPasswordShowsTheServersMessage() {
        signedOut()
        signIn(StubData.CLIENT_EMAIL, "gresit")
        rule.waitForText("Email sau parolă incorectă.")
        // A refused sign-in leaves the user signed out and stores no credentials.
        assertEquals(Auth.State.LOGGED_OUT, Auth.state)
        assertFalse(Prefs.hasCredentials)
    }

    @Test fun registeredSoloAccountWaitsForApproval() {
        signedOut()
        rule.onNodeWithText("Creează cont").performClick()
        rule.waitForText("Cont nou")
        field("Prenume", "Dan"); field("Nume", "Pop"); field("Email", "dan@quavirix.test"); field("Parolă", "parola1")
        rule.onNodeWithText("Client (cu antrenor)").performScrollTo().performClick()
        rule.onNodeWithText("Fitness Solo (fără antrenor)").performClick()
        // Picking the solo role hides the trainer dropdown, whose placeholder then no longer
        // exists.
        rule.onNodeWithText("— Fără antrenor atribuit —").assertDoesNotExist()
        rule.onNodeWithText("Creează cont").performScrollTo().performClick()
        rule.waitForText("Cont creat")
        rule.onNodeWithText("Contul așteaptă aprobarea unui superadmin.").assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.waitForText("Autentificare")
        // The account exists on the server with role SOLO, yet the sign-in below is refused with
        // the approval message and the state stays LOGGED_OUT.
        assertEquals("SOLO", stub.data.user("dan@quavirix.test")!!.role)
        signIn("dan@quavirix.test", "parola1")
        rule.waitForText("Contul tău așteaptă aprobarea unui superadmin.")
        assertEquals(Auth.State.LOGGED_OUT, Auth.state)
    }

    @Test fun clientRegistersWithTheirTrainer() {
        signedOut()
        rule.onNodeWithText("Creează cont").performClick()
        field("Prenume", "Ana"); field("Nume", "Vlad"); field("Email", "ana@quavirix.test"); field("Parolă", "parola1")
        rule.onNodeWithText("— Fără antrenor atribuit —").performScrollTo().performClick()
        rule.waitForText("Popescu Fitness")
        rule.onNodeWithText("Popescu Fitness").performClick()
        rule.onNodeWithText("Creează cont").performScrollTo().performClick()
        rule.waitForText("Cont creat")
        val trainer = stub.data.user(StubData.TRAINER_EMAIL)!!
        // The new profile's trainerId holds the trainer's user id, not a profile id.
        assertEquals(trainer.id, stub.data.profileOf(stub.data.user("ana@quavirix.test")!!).trainerId)
    }

    @Test fun signOutForgetsTheCredentials() {
        stub.saveCredentials(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        stub.launch()
        rule.waitForText("Profil")
        rule.onNodeWithText("Profil").performClick()
        rule.onNodeWithText("Deconectare").performScrollTo().performClick()
        // The first match is the profile's sign-out button, the second is the confirm button in
        // its dialog.
        rule.onAllNodesWithText("Deconectare")[1].performClick()
        rule.waitForText("Autentificare")
        assertFalse(Prefs.hasCredentials)
        // Besides forgetting local credentials, sign-out is expected to call auth_logout on the
        // server.
        assertTrue(stub.server.calls.any { it.startsWith("auth_logout") })
    }

    @Test fun apiErrorsReachTheCaller() {
        stub.saveCredentials(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        stub.launch()
        rule.waitForText("Acasă")
        stub.server.failNext("workouts_list", 403, "Nu ai acces.")
        // The message set with failNext for a 403 is the exception's message, unchanged.
        assertEquals("Nu ai acces.", runCatching { rule.api { Api.getArrayRaw("workouts_list") } }.exceptionOrNull()?.message)
        stub.server.failNext("dashboard", 500, "Baza de date nu răspunde.")
        assertEquals("Baza de date nu răspunde.", runCatching { rule.api { Api.get("dashboard") } }.exceptionOrNull()?.message)
        // Even with status 200, a body that is not JSON ends in the generic invalid-response
        // message instead of the body text.
        stub.server.failNext("dashboard", 200, "<html>")
        assertEquals("Răspuns invalid de la server.", runCatching { rule.api { Api.get("dashboard") } }.exceptionOrNull()?.message)
    }

    /**
     * Guards that the generated R ids map to the expected resource names and app name.
     */
    @Test fun rIdsResolveToTheResources() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("QuaviRix", ctx.getString(R.string.app_name))
        assertEquals("ic_launcher", ctx.resources.getResourceEntryName(R.mipmap.ic_launcher))
        assertEquals("Theme.QuaviRix", ctx.resources.getResourceEntryName(R.style.Theme_QuaviRix))
    }
}
