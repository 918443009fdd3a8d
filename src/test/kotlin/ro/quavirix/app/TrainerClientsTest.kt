/*
 * Robolectric Compose tests that drive MainActivity through the trainer's and the superadmin's
 * screens against the StubServer held by StubRule, then check both the screen and the server's
 * in-memory tables in stub.data. Each test saves credentials, launches the activity and waits for
 * Auth.State.LOGGED_IN before it touches the UI. signIn switches to another account partway
 * through a test by logging out through Api and then using the sign-in screen. Failures come from
 * failNext or from replacing a route in server.routes. Every wait goes through waitFor or
 * waitForText, because requests finish on other threads.
 */
package ro.quavirix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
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
import ro.quavirix.stubs.StubError
import ro.quavirix.stubs.StubServer

/**
 * Jobs 15 and 18: the trainer's clients and client detail; the superadmin's approvals.
 * 600dp wide: below sw600dp the framework's preferred dialog width is 320dp, and under Robolectric an
 * AlertDialog whose text field needs more than that re-measures without end (the app never idles).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h891dp-xhdpi")
class TrainerClientsTest {
    /**
     * Order 0 runs StubRule's before() ahead of the compose rule, so the server URL preference and
     * the executor delegate are in place first. With no credentials, the app would start signed
     * out.
     */
    @get:Rule(order = 0) val stub = StubRule()
    /**
     * An empty rule launches no activity: start() launches it through stub.launch() after the
     * credentials are saved, and StubRule closes it after the test.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * saveCredentials must come before launch, since the credentials are meant for an activity
     * launched afterwards. Waiting for LOGGED_IN means every later step runs with a session
     * already open.
     */
    private fun start(email: String, password: String) {
        stub.saveCredentials(email, password)
        stub.launch()
        rule.waitFor { Auth.state == Auth.State.LOGGED_IN }
    }

    /**
     * The wait comes first because lists fill in only after their request returns. onNodeWithText
     * then fails unless exactly one node has this text.
     */
    private fun click(text: String) { rule.waitForText(text); rule.onNodeWithText(text).performClick() }

    /** Clicks a button of the client detail, further down its scrolling column. */
    private fun scrollClick(text: String) { rule.waitForText(text); rule.onNodeWithText(text).performScrollTo().performClick() }

    /**
     * Adding hasSetTextAction keeps only the editable node with this label, so the same words
     * shown as plain text elsewhere don't make the match ambiguous.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    /** Signs out, then in again through the sign-in screen. */
    private fun signIn(email: String, password: String) {
        // Logs out only when a session is open. rule.api runs the call on its own thread while
        // waitFor keeps the main looper running.
        if (Auth.state == Auth.State.LOGGED_IN) rule.api { Auth.logout() }
        rule.waitForText("Autentificare")
        // Replacement rather than input, so nothing left in the field is appended to.
        field("Email").performTextReplacement(email)
        field("Parolă").performTextReplacement(password)
        // Nothing waits here; each caller waits for the text of the screen it expects next.
        rule.onNodeWithText("Autentificare").performClick()
    }

    @Test fun trainerAddsNoteAndWeightForClient() {
        start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
        // In the seed, Maria Ionescu is a CLIENT profile whose trainerId is the trainer account,
        // so she appears in the trainer's list.
        click("Maria Ionescu")
        scrollClick("＋ Notă")
        field("Notă").performTextInput("Mărește pauzele la 2 minute.")
        rule.onNodeWithText("Salvează").performClick()
        rule.waitForText("Mărește pauzele la 2 minute.")
        scrollClick("＋ Măsurătoare")
        // The weight is typed with a decimal comma, and the test expects it to be listed as "79.5
        // kg".
        field("Greutate (kg)").performTextInput("79,5")
        rule.onNodeWithText("Salvează").performClick()
        rule.waitForText("79.5 kg")

        // The same note must reach the client's own home screen once the client signs in.
        signIn(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        rule.waitForText("Mesaj de la antrenor")
        rule.waitForText("Mărește pauzele la 2 minute.")
    }

    @Test fun emptyNoteShowsErrorAndKeepsSheet() {
        start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
        click("Elena Dumitrescu")
        scrollClick("＋ Notă")
        // Saves without typing anything into the note field.
        rule.onNodeWithText("Salvează").performClick()
        rule.waitForText("Nota nu poate fi goală.")
        // The sheet's title is still there, so the failed save left the sheet open.
        rule.onNodeWithText("Notă nouă").assertExists()
    }

    @Test fun clientsLoadErrorThenRetry() {
        // Injected before launch, so the test expects the first load of the clients list to fail
        // and the retry to succeed.
        stub.server.failNext("clients_list", 500, "Serverul nu răspunde.")
        start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
        click("Încearcă din nou")
        rule.waitForText("Maria Ionescu")
        // The trainer must not be offered the approvals entry, which only the superadmin test
        // opens.
        rule.onNodeWithText("Aprobări").assertDoesNotExist()
    }

    @Test fun trainerReadsOnlyOwnClients() {
        start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
        val d = stub.data
        // The solo account's profile has no trainerId, so it is no client of this trainer.
        val solo = d.profileOf(d.user(StubData.SOLO_EMAIL)!!).id
        val own = d.profileOf(d.user(StubData.TRAINER_EMAIL)!!).id
        for (id in listOf(solo, own))
            // Api.get's refusal is rethrown by getOrThrow inside rule.api, and runCatching turns
            // it into a failed Result. The test expects client_get to refuse both ids: the solo
            // profile and the trainer's own, non-client profile.
            assertTrue(runCatching { rule.api { Api.get("client_get", mapOf("id" to "$id")) } }.isFailure)
    }

    @Test fun superadminApprovesOneAndRejectsAnother() {
        val d = stub.data
        // The ids come from nextId, so they can't clash with seeded rows. The account is added
        // after the seeded PENDING one, which gives two pending entries.
        val other = ro.quavirix.stubs.User(d.nextId(), "alt@quavirix.test", "alt123", "SOLO", "PENDING").also { d.users += it }
        d.profiles += ro.quavirix.stubs.Profile(d.nextId(), other.id, "Dan", "Pop")
        start(StubData.SUPERADMIN_EMAIL, StubData.SUPERADMIN_PASSWORD)
        click("Aprobări")
        rule.waitForText(other.email)
        // the seeded pending account is listed first
        rule.onAllNodesWithText("Aprobă")[0].performClick()
        // Waiting until the approved email is gone leaves a single "Respinge" button, so the next
        // onNodeWithText matches one node.
        rule.waitFor { rule.onAllNodesWithText(StubData.PENDING_EMAIL).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Respinge").performClick()
        // Shown once both pending accounts have been decided.
        rule.waitForText("Niciun cont în așteptare")
        val approved = d.user(StubData.PENDING_EMAIL)!!
        // The seed's only "approval" notice belongs to the client account, so a match here can
        // only come from the approval just made.
        assertTrue(d.notices.any { it.userId == approved.id && it.type == "approval" })

        // A REJECTED account is refused at sign-in with its own message.
        signIn(other.email, "alt123")
        rule.waitForText("Contul tău a fost respins.")
        signIn(StubData.PENDING_EMAIL, StubData.PENDING_PASSWORD)
        // The approved account now reaches the home screen.
        rule.waitForText("Acasă")
    }

    @Test fun approvalsStillRefusedAfterTheReloginShowTheError() {
        start(StubData.SUPERADMIN_EMAIL, StubData.SUPERADMIN_PASSWORD)
        // This route refuses every call with 401, so a new login can't make the approvals request
        // succeed.
        stub.server.routes["approvals_list"] = StubServer.Route(false, false) { throw StubError(401, "Acces refuzat.") }
        // Counted after start(), so the sign-in made at launch is not included.
        val logins = stub.server.calls.count { it.startsWith("auth_login") }
        click("Aprobări")
        rule.waitForText("Acces refuzat.")
        // one relogin, then the error
        assertEquals(logins + 1, stub.server.calls.count { it.startsWith("auth_login") })
    }
}
