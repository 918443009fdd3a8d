/*
 * Tests the free workout: the first exercise picked starts it (a single free_start call), and
 * later picks add to the same workout. Sets can be completed, undone, added and deleted, and
 * finishing marks it COMPLETED. StubRule is built with the client's credentials, and the Android
 * compose rule launches MainActivity itself, so every test begins at the dashboard. add() drives
 * the exercise picker dialog and sizes its window by hand to get past a Robolectric layout loop.
 * field() and setButton() reach set rows by index among text fields and textless buttons.
 */
package ro.quavirix.app

import android.os.Looper
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ro.quavirix.stubs.StubData

/** Job 9, the free workout: opened from the dashboard, run against stubs/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class FreeWorkoutTest {
    @get:Rule(order = 0) val stub = StubRule(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** The set rows' ✓ / ✕ buttons: the only buttons without text. */
    private val setButton = SemanticsMatcher("set button") {
        // A node counts only if it has the Button role and its Text is absent or empty; the index
        // in setButton(i) counts these nodes in tree order.
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty()
    }
    /**
     * Empty until the first exercise is added, then a single workout for the rest of a test.
     */
    private fun free() = stub.data.workouts.filter { it.isFree == 1 }
    private fun click(text: String, i: Int = 0) {
        rule.waitForText(text)
        // performScrollTo throws for a node outside a scrollable container, so the attempt is
        // wrapped and the click still happens.
        rule.onAllNodesWithText(text)[i].apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun openFree(empty: Boolean) {
        click("ÎNCEPE ANTRENAMENTUL LIBER")
        // With no active free workout, the screen shows the empty-state text; otherwise it shows
        // "În desfășurare".
        rule.waitForText(if (empty) "Niciun antrenament liber activ" else "În desfășurare")
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Picks [name] in the picker (after [chip], by [search]) and adds it with the given fields. */
    private fun add(chip: String?, search: String, name: String, sets: String, reps: String, weight: String, rest: String) {
        // Remembers the current dialog so the loop below waits for a new one rather than a stale
        // one.
        val before = ShadowDialog.getLatestDialog()
        // Before any free workout exists, the dashboard button itself opens the picker; after
        // that, "ALEGE EXERCIȚIUL" does.
        click(if (free().isEmpty()) "ÎNCEPE ANTRENAMENTUL LIBER" else "ALEGE EXERCIȚIUL")
        // Under Robolectric a text field in a wrap-content dialog window relayouts without end, so
        // Compose never gets idle: give the picker's window a fixed size before waiting on it.
        while (ShadowDialog.getLatestDialog().let { it == before || !it.isShowing }) {
            // Runs the main looper and one frame per pass without waiting for Compose to be idle,
            // until the new dialog is showing.
            shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeByFrame()
        }
        ShadowDialog.getLatestDialog().window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
        rule.waitForText("Alege un exercițiu")
        // The chip filter counts as applied once "Abdomene" is no longer shown, so the chips
        // passed here must hide it.
        chip?.let { rule.onNodeWithText(it).performClick(); rule.waitFor { !shown("Abdomene") } }
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(search)
        // Waits until no exercise whose name lacks the search text (case ignored) is still shown;
        // for example, "flot" must hide Genuflexiuni.
        rule.waitFor { stub.data.exercises.none { !it.name.contains(search, true) && shown(it.name) } }
        click(name)
        rule.waitFor { !shown("Alege un exercițiu") }
        // An empty value leaves the field blank; the tests below show that blank sets and rest
        // become 3 and 60, and a blank weight stays null.
        listOf("Serii" to sets, "Repetări" to reps, "Greutate" to weight, "Pauză (s)" to rest)
            .forEach { (f, v) -> rule.onNodeWithText(f).performScrollTo().performTextReplacement(v) }
        click("ADAUGĂ ȘI EXECUTĂ")
    }

    /**
     * The i-th text field on screen in tree order; for the first Flotări set, 0 is weight and 1 is
     * reps.
     */
    private fun field(i: Int, text: String) = rule.onAllNodes(hasSetTextAction())[i].performScrollTo().performTextReplacement(text)
    private fun setButton(i: Int = 0) = rule.onAllNodes(setButton)[i].performScrollTo().performClick()

    @Test fun addCompleteUndoAddSetDeleteFinish() {
        openFree(empty = true)
        add("Piept", "flot", "Flotări", "", "12", "", "")
        rule.waitForText("1. Flotări")
        add(null, "genu", "Genuflexiuni", "2", "8", "50", "90")
        // Five sets in all: 3 for Flotări by default plus 2 for Genuflexiuni.
        rule.waitForText("2. Genuflexiuni"); rule.waitForText("0 / 5 serii")
        // The second add joins the workout the first one started rather than starting another.
        assertEquals(1, stub.server.calls.count { it.startsWith("free_start") })
        val w = free().single()
        val exs = stub.data.exsOf(w)
        assertEquals(listOf(3, 2), exs.map { it.sets })
        assertEquals(listOf(12, 8), exs.map { it.targetReps })
        assertEquals(listOf(null, 50.0), exs.map { it.targetWeight })
        assertEquals(listOf(60, 90), exs.map { it.restSeconds })

        // Completes the first Flotări set with 22,5 kg × 11; this is stored as reps 11 and weight
        // 22.5.
        field(0, "22,5"); field(1, "11"); setButton()
        rule.waitForText("1 / 5 serii")
        screenshot(rule.activity, "free-workout-rest")
        click("Sari peste")
        val set = stub.data.sets.first { it.workoutExId == exs[0].id && it.setNumber == 1 }
        assertEquals(11 to 22.5, set.actualReps to set.actualWeight)
        // A second click on the same row's button undoes the set, taking the count back to 0 and
        // the row to PENDING.
        setButton()
        rule.waitForText("0 / 5 serii")
        assertEquals("PENDING", set.status)
        setButton()
        rule.waitForText("1 / 5 serii"); click("Sari peste")

        // Adds a set to Flotări: 3 + 1 = 4 sets, 6 in the workout.
        click("+ serie")
        rule.waitForText("1 / 6 serii")
        // The second "Ștergere" deletes Genuflexiuni: 6 − 2 = 4 sets.
        click("Ștergere", 1)
        rule.waitForText("1 / 4 serii")
        rule.onNodeWithText("2. Genuflexiuni").assertDoesNotExist()
        assertEquals(listOf(4), stub.data.exsOf(w).map { it.sets })
        // Only Flotări's four rows remain across both exercise ids, so deleting the exercise also
        // removed its set rows.
        assertEquals(4, stub.data.sets.count { it.workoutExId in exs.map { e -> e.id } })

        click("Finalizează")
        rule.waitForText("Finalizezi antrenamentul liber?")
        rule.onNode(hasText("Finalizează") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("Antrenament finalizat ✅")
        rule.onNodeWithText("Serii completate: 1", substring = true).assertExists()
        click("OK")
        // The first clickable "Antrenamente" is the tab, not other text with the same words.
        rule.onAllNodes(hasText("Antrenamente") and hasClickAction()).onFirst().performClick()
        // Filters the workout list by "liber" so the finished free workout shows with its status.
        rule.onNode(hasSetTextAction()).performTextInput("liber")
        rule.waitForText("Antrenament liber")
        rule.onNodeWithText("Antrenament liber").assert(hasText("Finalizat"))
        assertEquals("COMPLETED", w.status)
    }

    @Test fun reopeningResumesTheActiveWorkout() {
        openFree(empty = true)
        add(null, "plank", "Plank", "2", "", "", "30")
        rule.waitForText("1. Plank")
        click("Înapoi")
        // Reopening must resume the active workout, showing its exercise and 0 / 2 sets, instead
        // of the empty state.
        openFree(empty = false)
        rule.waitForText("1. Plank"); rule.waitForText("0 / 2 serii")
        add(null, "abdom", "Abdomene", "", "", "", "")
        rule.waitForText("2. Abdomene")
        rule.openAndClosePhoto()
        // Two exercises on one workout and one free_start call, even across leaving and reopening.
        assertEquals(1, stub.server.calls.count { it.startsWith("free_start") })
        assertEquals(2, stub.data.exsOf(free().single()).size)
    }

    @Test fun catalogueFailureShowsErrorAndRetryLoads() {
        // Only the next exercises_list call fails; the retry then loads the catalogue and reaches
        // the empty state.
        stub.server.failNext("exercises_list", 500, "Catalog indisponibil.")
        click("ÎNCEPE ANTRENAMENTUL LIBER")
        rule.waitForText("Catalog indisponibil.")
        click("Încearcă din nou")
        rule.waitForText("Niciun antrenament liber activ")
    }
}
