/*
 * Tests the progress screen: records, charts, adding, editing and deleting measurements, error and
 * retry states, and the calendar. open() reaches the Progres tab and an optional sub-tab.
 * Measurement sheets are dialogs with text fields that stop Compose from going idle, so sheet()
 * freezes the clock, opens the sheet and runs its block. step() then drives frames by hand and
 * forces layout of every Compose window. Results are checked on screen and against the stub's
 * weights and body records.
 */
package ro.quavirix.app

import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData

/** The progress job: charts and records, measurements add/edit/delete, the calendar of workouts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ProgressTest {
    /**
     * StubRule is built with the client's credentials, and the Android compose rule launches
     * MainActivity itself.
     */
    @get:Rule(order = 0) val stub = StubRule(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun open(tab: String? = null) {
        rule.waitForText("Progres")
        // The first clickable "Progres" is the tab, since the same text can appear elsewhere.
        rule.onAllNodes(hasText("Progres") and hasClickAction()).onFirst().performClick()
        if (tab != null) { rule.waitForText(tab); rule.onNodeWithText(tab).performClick() }
    }

    /**
     * Substring match, so a value such as "81.4 kg" is found inside a longer row text.
     */
    private fun seen(text: String) = rule.waitFor { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = rule.waitFor { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /**
     * A one-line text field in a Dialog asks for a layout pass that Robolectric never runs in the
     * dialog's window, so Compose never goes idle. While the sheet is open, frames run by hand and
     * every window's Compose root is laid out after each ([step]).
     */
    private fun sheet(open: String, block: () -> Unit) {
        // Waits for the button while the clock still runs freely, before auto-advance is switched
        // off.
        seen(open)
        rule.mainClock.autoAdvance = false
        // finally turns auto-advance back on even when the block fails, so later waits in the test
        // still advance frames.
        try { rule.onNodeWithText(open, substring = true).performClick(); step { has("Salvează") }; block() } finally { rule.mainClock.autoAdvance = true }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun step(until: () -> Boolean = { true }) {
        // Reads the platform's hidden list of window root views by reflection, so dialog windows
        // are reached as well as the activity's.
        val views = Class.forName("android.view.WindowManagerGlobal").let { it.getDeclaredField("mViews").apply { isAccessible = true }.get(it.getMethod("getInstance").invoke(null)) } as List<*>
        // Returns the view itself if it is a Compose root; otherwise it searches a ViewGroup's
        // children, and any other view gives none.
        fun roots(v: Any?): List<ViewRootForTest> = if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        // A 10 s wall-clock deadline, since the frames here run outside the rule's own waiting.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            rule.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idle()
            // Forces measure and layout of every Compose root on the UI thread, the pass
            // Robolectric skips for dialog windows.
            rule.runOnUiThread { views.flatMap { roots(it) }.forEach { it.measureAndLayoutForTest() } }
            // The condition is checked only after layout, so it sees the nodes of the frame just
            // run.
            if (until()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condiția nu s-a îndeplinit")
            Thread.sleep(10)
        }
    }

    private fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Weights belonging to the client's profile only.
     */
    private fun clientWeights() = stub.data.weights.filter { it.profileId == stub.data.profileOf(stub.data.user(StubData.CLIENT_EMAIL)!!).id }

    @Test fun addWeightShowsInListAndChart() {
        open("Măsurători")
        sheet("＋ Adaugă măsurătoare") {
            // The comma input "79,5" must show as "79.5 kg"; step() after the edit lays the field
            // out.
            rule.onNodeWithText("Greutate (kg)").performTextReplacement("79,5"); step()
            rule.onNodeWithText("Salvează").performClick()
            step { !has("Măsurătoare nouă") }
        }
        rule.waitForText("79.5 kg")
        rule.onNodeWithText("Grafice").performClick()
        // The chart point's description starts with today's ISO date from LocalDate.now(),
        // followed by the value.
        rule.onNodeWithContentDescription("${LocalDate.now()}: 79.5 kg", substring = true).assertExists()
    }

    @Test fun saveWithoutValuesKeepsSheetWithError() {
        open("Măsurători")
        sheet("＋ Adaugă măsurătoare") {
            rule.onNodeWithText("Salvează").performClick()
            step { has("Completează cel puțin o valoare.") }
            rule.onNodeWithText("Anulează").performClick()
            step { !has("Măsurătoare nouă") }
        }
        // The seeded three weights remain, since the empty save was rejected.
        assertEquals(3, clientWeights().size)
    }

    @Test fun editBodyMeasurement() {
        open("Măsurători")
        // Opening an existing body record gives the edit sheet, which has no weight field.
        sheet("Piept 96") {
            rule.onNodeWithText("Editează măsurătoarea").assertExists()
            rule.onNodeWithText("Greutate (kg)").assertDoesNotExist()
            rule.onNodeWithText("Talie (cm)").performTextReplacement("75"); step()
            rule.onNodeWithText("Salvează").performClick()
            step { !has("Editează măsurătoarea") }
        }
        seen("Talie 75")
        rule.onNodeWithText("Piept 96 · Talie 75", substring = true).assertExists()
        // The single body record's waist changed to 75.0.
        assertEquals(75.0, stub.data.bodies.single().values["waist"])
    }

    @Test fun deleteOnlyAfterConfirming() {
        open("Măsurători")
        seen("81.4 kg")
        // The first delete button belongs to the 81.4 kg row, as gone("81.4 kg") below shows.
        rule.onAllNodesWithContentDescription("Șterge")[0].performClick()
        rule.waitForText("Ștergi măsurătoarea?")
        rule.onNodeWithText("Renunță").performClick()
        gone("Ștergi măsurătoarea?")
        assertFalse(stub.server.calls.any { it.startsWith("my_measurements_delete") })
        rule.onAllNodesWithContentDescription("Șterge")[0].performClick()
        rule.waitForText("Ștergi măsurătoarea?")
        // The confirm button's text is spelled with ş (cedilla), unlike "Ș" in the icon
        // description, and the query must match it exactly.
        rule.onNodeWithText("Şterge").performClick()
        gone("81.4 kg")
        // Confirming removes one of the three weights: 3 − 1 = 2.
        assertEquals(2, clientWeights().size)
    }

    @Test fun failedDeleteShowsDismissableError() {
        stub.server.failNext("my_measurements_delete", 500, "Nu s-a putut șterge.")
        open("Măsurători")
        seen("81.4 kg")
        rule.onAllNodesWithContentDescription("Șterge")[0].performClick()
        rule.waitForText("Ștergi măsurătoarea?")
        rule.onNodeWithText("Şterge").performClick()
        rule.waitForText("Nu s-a putut șterge.")
        rule.onNodeWithText("OK").performClick()
        gone("Nu s-a putut șterge.")
        // A failed delete leaves the record on screen.
        rule.onNodeWithText("81.4 kg", substring = true).assertExists()
    }

    @Test fun loadErrorThenRetryShowsRecords() {
        // Only the first my_progress call fails; the retry then shows the records, such as 40 kg.
        stub.server.failNext("my_progress", 500, "Serverul nu răspunde.")
        open()
        rule.waitForText("Serverul nu răspunde.")
        rule.onNodeWithText("Încearcă din nou").performClick()
        rule.waitForText("Împins la piept cu haltera")
        rule.onNodeWithText("40 kg").assertExists()
    }

    @Test fun calendarListsWorkoutsOfSelectedDay() {
        // Day 15 of the month two months back; every month has a 15th, so withDayOfMonth never
        // fails.
        val day = LocalDate.now().minusMonths(2).withDayOfMonth(15)
        synchronized(stub.data) { stub.data.workouts.first { it.title == "Piept și triceps" }.workoutDate = day.toString() }
        open("Calendar")
        rule.onNodeWithText("‹").performClick()
        // Two "‹" clicks move the calendar back to that same month.
        rule.onNodeWithText("‹").performClick()
        rule.onNodeWithText("15").performClick()
        rule.waitForText("Piept și triceps")
        rule.onNodeWithText("Piept · Triceps").assertExists()
    }
}
