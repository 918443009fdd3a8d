/*
 * Exercises the workout builder through MainActivity under Robolectric at 411dp width: a solo user
 * building a workout with per-set values, validation and failure handling, and a trainer editing a
 * client's workout or planning one for a picked client. Each test saves credentials in the stub,
 * launches, and moves by visible text through small helpers; pick works around a dialog-measuring
 * problem at this width by widening the picker's window. After saving, the tests read the stub's
 * workouts, exercises and notices to check what the server received.
 */
package ro.quavirix.app

import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ro.quavirix.stubs.StubData

/** The builder job: a new workout (solo, trainer for a client) and editing one, against stubs/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class BuilderTest {
    /**
     * Order 0 makes the stub rule the outer one, so the stub server is ready before the compose
     * rule attaches.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private fun start(email: String, password: String, tab: String): ActivityScenario<MainActivity> {
        stub.saveCredentials(email, password)
        return stub.launch().also { tab(tab) }
    }

    /**
     * Tabs are matched by text plus a click action, so a screen title with the same words is not
     * clicked instead.
     */
    fun tab(t: String) { rule.waitForText(t); rule.onAllNodes(hasText(t) and hasClickAction()).onFirst().performClick() }
    /**
     * The scroll is wrapped in runCatching because performScrollTo fails on a node with no
     * scrollable parent; the click still happens.
     */
    fun click(t: String, i: Int = 0) { rule.waitForText(t); rule.onAllNodesWithText(t)[i].apply { runCatching { performScrollTo() } }.performClick() }
    /**
     * Replacement clears the field first, so the prefilled set count or weight is overwritten
     * instead of appended to.
     */
    fun type(label: String, v: String, i: Int = 0) = rule.onAllNodesWithText(label)[i].performScrollTo().performTextReplacement(v)
    fun save() = rule.onNodeWithText("Salvează")

    /**
     * Picks [name] in the exercise picker, found through its search box. Under Robolectric a text
     * field in a Dialog of platform width keeps Compose from going idle, so the dialog's window is
     * widened first.
     */
    fun pick(name: String) {
        // The picker is opened through the first "Alege exercițiul" node, which starts the dialog.
        rule.waitForText("Alege exercițiul")
        rule.onAllNodesWithText("Alege exercițiul")[0].performScrollTo().performClick()
        var n = 0
        // Up to 100 rounds of idling the main looper and advancing one frame, until Robolectric
        // reports the dialog as showing.
        while (ShadowDialog.getLatestDialog()?.isShowing != true && n++ < 100) { shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeByFrame() }
        ShadowDialog.getLatestDialog().window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The last character is dropped so the search box holds a prefix: for "Plank" it holds
        // "Plan", and an exact text match for "Plank" then hits only the result row, not the box.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(name.dropLast(1))
        click(name)
        // pick returns only after the dialog is gone, so the next step acts on the builder again.
        rule.waitFor { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test fun soloBuildsWorkoutWithPerSetWeights() {
        val app = start(StubData.SOLO_EMAIL, StubData.SOLO_PASSWORD, "Antrenamente")
        click("＋ Antrenament nou")
        rule.waitForText("Alege exercițiul")
        type("Titlu", "Ziua de test")
        pick("Genuflexiuni")
        click("⚙ Opțiuni avansate")
        click("Greutate pe fiecare serie")
        // Per-set weight fields are labelled one-based, so the three typed values land in sets 1
        // to 3.
        listOf("80", "85", "90").forEachIndexed { i, v -> type("Seria ${i + 1} (kg)", v) }
        click("＋ Adaugă exercițiu")
        pick("Presă militară")
        // Index 1 is the second exercise's weight field; the comma decimal is read back as 42.5 in
        // the detail check below.
        type("Greutate (kg)", "42,5", 1)
        // per-set reps on the second exercise; a fourth set added after takes the reps field
        click("⚙ Opțiuni avansate")
        click("Repetări pe fiecare serie", 1)
        type("Seria 1 (repetări)", "12")
        type("Serii", "4", 1)
        app.onActivity { screenshot(it, "builder-solo") }
        save().performClick()
        // back in the list (the title field holds the same text, so wait for the builder to close)
        rule.waitFor(30_000) { rule.onAllNodesWithText("Antrenament nou").fetchSemanticsNodes().isEmpty() }
        rule.waitForText("Ziua de test")
        // Exercises are matched to the new workout by id, and the list order is expected to follow
        // the builder's order.
        val ex = stub.data.workoutExs.filter { e -> stub.data.workouts.first { it.title == "Ziua de test" }.id == e.workoutId }
        assertEquals(listOf("[80,85,90]", null), ex.map { it.setWeights })
        // Only the first of four reps was typed; the other three stay at 10, which gives
        // "[12,10,10,10]".
        assertEquals(listOf(null, "[12,10,10,10]"), ex.map { it.setReps })
        click("Ziua de test")
        rule.waitForText("Genuflexiuni")
        // The summary line with 90 kg suggests the detail shows the last per-set weight.
        rule.onNodeWithText("3 serii · 10 repetări · 90 kg", substring = true).assertExists()
        rule.onNodeWithText("4 serii · 10 repetări · 42.5 kg", substring = true).assertExists()
    }

    @Test fun saveNeedsAnExerciseAndAFailureKeepsTheForm() {
        start(StubData.SOLO_EMAIL, StubData.SOLO_PASSWORD, "Antrenamente")
        click("＋ Antrenament nou")
        rule.waitForText("Alege exercițiul")
        // Save stays disabled until at least one exercise has been picked.
        save().assertIsNotEnabled()
        pick("Flotări")
        save().assertIsEnabled()
        stub.server.failNext("workout_create", 500, "Serverul e ocupat.")
        save().performClick()
        rule.waitForText("Serverul e ocupat.")
        // After a failed create the form keeps the picked exercise and Save is enabled again for
        // another try.
        rule.onNodeWithText("Flotări").assertExists()
        save().assertIsEnabled()
    }

    @Test fun trainerEditsClientWorkout() {
        val w = stub.data.workouts.first { it.title == "Forță picioare" }
        val app = start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD, "Antrenamente")
        click(w.title!!)
        click("✏️ Editează antrenamentul")
        rule.waitForText("Seria 4 (kg)")
        type("Serii", "5")
        // Raising the set count to 5 adds a fifth weight field.
        rule.waitForText("Seria 5 (kg)")
        app.onActivity { screenshot(it, "builder-edit") }
        save().performClick()
        rule.waitFor(30_000) { rule.onAllNodesWithText("5 serii · 8 repetări · 60 kg", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The added fifth set copies the last weight, turning four weights ending in 60 into
        // "[50,55,60,60,60]".
        assertEquals("[50,55,60,60,60]", stub.data.exsOf(w).first().setWeights)
    }

    @Test fun trainerPlansWorkoutForPickedClient() {
        start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD, "Antrenamente")
        rule.waitForText("Forță picioare")
        // The trainer's new-workout button is found by content description, because the button has
        // only an icon.
        rule.onNodeWithContentDescription("Antrenament nou").performClick()
        rule.waitForText("Alege clientul")
        pick("Plank")
        // For a trainer an exercise is not enough: Save stays disabled until a client is chosen.
        save().assertIsNotEnabled()
        click("Alege clientul")
        click("Elena Dumitrescu")
        save().performClick()
        // The workout is saved with no title typed, so its empty title is how the new one is
        // recognised.
        rule.waitFor { stub.data.workouts.any { it.title.isEmpty() } }
        val elena = stub.data.profiles.first { it.firstName == "Elena" }
        assertEquals(elena.id, stub.data.workouts.last().clientId)
        // Creating a workout for a client also adds a WORKOUT notice for that client's user.
        assertTrue(stub.data.notices.last().let { it.userId == elena.userId && it.type == "WORKOUT" })
    }
}
