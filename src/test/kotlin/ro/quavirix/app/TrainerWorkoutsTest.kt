/*
 * Compose tests of the trainer's Antrenamente and Exerciții tabs in MainActivity, which starts
 * signed in as the seeded trainer. The tests act through visible text and the content descriptions
 * of card actions, then compare the outcome with the StubServer's tables in stub.data. The seeded
 * trainer has two clients with four workouts between them, so the list already holds several cards
 * before a workout is duplicated or deleted. screenshot saves a few screens under
 * target/screenshots.
 */
package ro.quavirix.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData

/** Jobs 16 and 17: the trainer's workouts tab and the exercise library. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// 320dp wide: on a wider screen Robolectric measures a dialog window twice per frame (320dp, then
// wider), and a text field in it (the duplicate dialog) then never lets Compose go idle.
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class TrainerWorkoutsTest {
    /**
     * Order 0 puts the server URL and the trainer's credentials into preferences before
     * createAndroidComposeRule launches MainActivity.
     */
    @get:Rule(order = 0) val stub = StubRule(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The tab bar appears only after sign-in completes, so each tab name is waited for before the
     * click.
     */
    private fun openTab(tab: String) {
        rule.waitForText(tab)
        rule.onNodeWithText(tab).performClick()
    }

    /**
     * fetchSemanticsNodes asserts nothing, so zero matches gives 0 rather than a failure.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    /** The action [desc] on the card of the workout titled [title]. */
    private fun action(title: String, desc: String) =
        rule.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(title)))

    @Test fun trainerSeesClientWorkoutsDuplicatesAndDeletes() {
        openTab("Antrenamente")
        rule.waitForText("Full body")
        // Both texts must sit on one node, which is a card whose merged semantics hold the title
        // and the client's name. "Full body" belongs to Elena Dumitrescu in the seed.
        rule.onNode(hasText("Full body") and hasText("Elena Dumitrescu")).assertExists()
        rule.onNode(hasText("Forță picioare") and hasText("Maria Ionescu")).assertExists()
        rule.activity.let { screenshot(it, "trainer-workouts") }

        // Tapping the duplicate action opens a dialog whose confirm button reads "Creează".
        action("Full body", "Dublează").performClick()
        rule.waitForText("Creează")
        rule.onNodeWithText("Titlu (opțional)").performTextInput("Full body 2")
        rule.onNodeWithText("Creează").performClick()
        // the copy's card, with its client's name, once the list is loaded again
        rule.waitFor { rule.onAllNodes(hasText("Full body 2") and hasText("Elena Dumitrescu")).fetchSemanticsNodes().isNotEmpty() }
        // single throws unless exactly one workout has this title, so the duplicate was saved
        // once.
        val copy = stub.data.workouts.single { it.title == "Full body 2" }
        // The copy must keep the original's client (Elena's profile id).
        assertEquals(stub.data.workouts.single { it.title == "Full body" }.clientId, copy.clientId)

        action("Spate și biceps", "Șterge").performClick()
        rule.waitForText("Ștergi „Spate și biceps”?")
        // The card's delete action has only a content description, which onNodeWithText does not
        // match, so this finds the dialog's button.
        rule.onNodeWithText("Șterge").performClick()
        rule.waitFor { count("Spate și biceps") == 0 }
        // The workout is gone from the server as well as from the screen.
        assertEquals(null, stub.data.workouts.firstOrNull { it.title == "Spate și biceps" })
    }

    @Test fun failedDeleteShowsDismissableErrorAndKeepsTheWorkout() {
        openTab("Antrenamente")
        rule.waitForText("Full body")
        // Injected after the list has loaded, so only the delete request is refused.
        stub.server.failNext("workout_delete", 403, "Nu ai acces la acest antrenament.")
        action("Full body", "Șterge").performClick()
        rule.waitForText("Ștergi „Full body”?")
        rule.onNodeWithText("Șterge").performClick()
        rule.waitForText("Nu ai acces la acest antrenament.")
        rule.onNodeWithText("OK").performClick()
        rule.waitFor { count("Nu ai acces la acest antrenament.") == 0 }
        // assertExists needs exactly one match, so the card is still listed once.
        rule.onNodeWithText("Full body").assertExists()
    }

    @Test fun loadErrorRetries() {
        // Injected before the tab opens, so the tab's first request for the list is the one that
        // fails.
        stub.server.failNext("workouts_list", 500, "Serverul nu răspunde.")
        openTab("Antrenamente")
        rule.waitForText("Serverul nu răspunde.")
        rule.onNodeWithText("Încearcă din nou").performClick()
        rule.waitForText("Full body")
    }

    @Test fun librarySearchAndMuscleFilterNarrowTheList() {
        openTab("Exerciții")
        // "Abdomene" is one of the seeded exercises.
        rule.waitForText("Abdomene")
        rule.activity.let { screenshot(it, "trainer-library") }
        // The test expects the query "gen" to keep Genuflexiuni and hide Abdomene.
        rule.onNodeWithText("Caută exerciții").performTextInput("gen")
        rule.waitFor { count("Abdomene") == 0 }
        rule.onNodeWithText("Genuflexiuni").assertExists()

        // The search field is found by the query it now holds, and clearing it removes the text
        // filter before the muscle filter is tried.
        rule.onNodeWithText("gen").performTextReplacement("")
        // In the seed, Tracțiuni la bară and Ramat cu haltera are the only BACK exercises.
        rule.onNodeWithText("Spate").performClick()
        rule.waitForText("Tracțiuni la bară")
        rule.onNodeWithText("Ramat cu haltera").assertExists()
        // Both counts are zero, so no ABS or LEGS exercise is still shown under the Spate filter.
        assertEquals(0, count("Abdomene") + count("Genuflexiuni"))

        // Tapping an exercise opens the photo viewer, whose close hint is "Tap pentru închidere".
        rule.onNodeWithText("Tracțiuni la bară").performClick()
        rule.waitForText("Tap pentru închidere")
        rule.activity.let { screenshot(it, "trainer-library-photo") }
        rule.onNodeWithText("Tap pentru închidere").performClick()
        // Waits until the viewer has closed, so that no dialog outlives the test.
        rule.waitFor { count("Tap pentru închidere") == 0 }
    }
}
