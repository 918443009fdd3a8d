/*
 * Covers what a client or solo user sees: the dashboard, the workouts list with search, duplicate
 * and delete, and the workout detail leading to execution and the builder. Each test saves
 * credentials in the stub server, launches MainActivity under Robolectric at 600dp and waits for
 * the home tab before switching tabs. Server failures are injected one call at a time with
 * failNext, so the next attempt, such as a retry, succeeds. Results are checked both on screen and
 * in the stub's stored workouts, exercises and recorded calls.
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
import androidx.test.espresso.Espresso
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData

/** Dashboard, workouts list and workout detail of a client or solo user (jobs 5-7). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// At 411dp Robolectric measures a dialog at 320dp and then wider on every frame, so a text field in
// a dialog never lets Compose idle; at 600dp it is measured once.
@Config(qualifiers = "w600dp-h891dp-xhdpi")
class ClientWorkoutsTest {
    /**
     * Order 0 makes the stub rule the outer one, so its server and data are set up before the
     * compose rule.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Always waits for "Acasă" first, so a tab is clicked only once the signed-in UI is composed.
     */
    private fun start(email: String, password: String, tab: String? = null) {
        stub.saveCredentials(email, password)
        stub.launch()
        rule.waitForText("Acasă")
        if (tab != null) rule.onNodeWithText(tab).performClick()
    }

    /**
     * Returns false instead of throwing when nothing matches, for use inside waitFor and
     * assertions.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun dashboardShowsTheNextWorkoutAndOpensADoneOneFromItsSection() {
        start(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        rule.waitForText("Forță picioare")
        rule.onNodeWithText("Bun venit, Maria!").assertExists()
        rule.onNodeWithText("81.4").assertExists()
        rule.onNodeWithText("Mesaj de la antrenor").performScrollTo()
        rule.onNodeWithText("Piept și triceps").performScrollTo().performClick()
        rule.waitForText("Împins la piept cu haltera")
        rule.onNodeWithText("Extensii la helcometru").assertExists()
        rule.onNodeWithText("✅ Antrenament finalizat").performScrollTo()
    }

    @Test fun retryLoadsTheDashboardAgain() {
        // Queued before launch, so the dashboard's first request fails and the retry below gets
        // the normal response.
        stub.server.failNext("dashboard", 500, "Serverul nu răspunde.")
        start(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        rule.waitForText("Serverul nu răspunde.")
        rule.onNodeWithText("Încearcă din nou").performClick()
        rule.waitForText("Forță picioare")
    }

    @Test fun searchNarrowsTheListByExerciseName() {
        start(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD, "Antrenamente")
        rule.waitForText("Spate și biceps")
        rule.onNodeWithText("Caută exerciţii, grupe…").performTextInput("genuflex")
        // The query matches exercise names, so workouts without a matching exercise disappear
        // while the title-unrelated "Forță picioare" stays.
        rule.waitFor { !shown("Spate și biceps") }
        assertTrue(shown("Forță picioare"))
        assertTrue(!shown("Piept și triceps"))
    }

    @Test fun soloDuplicatesAWorkoutToANewDateAndDeletesOne() {
        start(StubData.SOLO_EMAIL, StubData.SOLO_PASSWORD, "Antrenamente")
        rule.waitForText("Împins")
        // The copy's date is five days ahead of the device's current date, so the test does not
        // depend on a fixed calendar.
        val date = LocalDate.now().plusDays(5).toString()
        // the finished workout is in the history, duplicated into a new planned one
        rule.onAllNodesWithText("Dublează")[1].performScrollTo().performClick()
        // The duplicate dialog's date field starts at today's date, which is how the field is
        // found before replacing it.
        rule.waitForText(LocalDate.now().toString())
        rule.onNodeWithText(LocalDate.now().toString()).performTextReplacement(date)
        rule.onNodeWithText("Titlu (opțional)").performTextInput("Împins din nou")
        rule.onNodeWithText("Creează").performClick()
        // the dialog's title field holds the same text: wait for the dialog to close
        rule.waitFor { !shown("Titlu (opțional)") }
        rule.waitForText("Împins din nou")
        val copy = stub.data.workouts.first { it.title == "Împins din nou" }
        assertEquals(date, copy.workoutDate)
        assertEquals("SCHEDULED", copy.status)
        // The copy is a new SCHEDULED workout carrying the two exercises of the workout it was
        // duplicated from.
        assertEquals(2, stub.data.exsOf(copy).size)

        // The first delete button in the list belongs to the new copy, as the assertions after it
        // expect.
        rule.onAllNodesWithText("Șterge")[0].performClick()
        rule.onNodeWithText("Şterge").performClick()
        rule.waitFor { !shown("Împins din nou") }
        assertNull(stub.data.workouts.firstOrNull { it.title == "Împins din nou" })
    }

    @Test fun aRefusedDeleteShowsItsMessage() {
        start(StubData.SOLO_EMAIL, StubData.SOLO_PASSWORD, "Antrenamente")
        rule.waitForText("Tras")
        // One refused delete is queued; the message from the server is expected to reach a dialog
        // unchanged.
        stub.server.failNext("workout_delete", 403, "Nu poți șterge acest antrenament.")
        rule.onAllNodesWithText("Șterge")[0].performClick()
        rule.onNodeWithText("Şterge").performClick()
        rule.waitForText("Nu poți șterge acest antrenament.")
        rule.onNodeWithText("OK").performClick()
        // After the refusal is dismissed the workout is still listed.
        assertTrue(shown("Tras"))
    }

    @Test fun detailStartsTheWorkoutAndOpensTheBuilder() {
        start(StubData.SOLO_EMAIL, StubData.SOLO_PASSWORD, "Antrenamente")
        rule.waitForText("Tras")
        rule.onNodeWithText("Tras").performClick()
        rule.waitForText("Alergare pe bandă")
        // The photo viewer is opened and closed before starting, so it must leave the detail
        // screen usable.
        rule.openAndClosePhoto()
        rule.onNodeWithText("▶ Pornește antrenamentul").performScrollTo().performClick()
        // the execution screen starts the workout's session
        rule.waitForText("0 / 5 serii")
        assertTrue(stub.server.calls.any { it.startsWith("session_start") })
        Espresso.pressBack()
        rule.waitForText("✏️ Editează antrenamentul")
        // Counting workout_get calls beforehand lets the wait below prove the builder makes its
        // own request instead of reusing the detail's data.
        val gets = stub.server.calls.count { it.startsWith("workout_get") }
        rule.onNodeWithText("✏️ Editează antrenamentul").performScrollTo().performClick()
        // the builder loads the workout it edits
        rule.waitFor { stub.server.calls.count { it.startsWith("workout_get") } > gets }
        rule.waitForText("Tracțiuni la bară")
    }
}
