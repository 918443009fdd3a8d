package ro.quavirix.app

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavHostController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ro.quavirix.stubs.StubData

/** Job 8: running a planned workout (sets, rest, finish, summary), also as coach for a client. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ExecutionTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val today get() = stub.data.workouts.first { it.title == "Forță picioare" }
    private fun rows() = synchronized(stub.data) { stub.data.sets.filter { r -> stub.data.sessionOf(today)?.id == r.sessionId }.sortedBy { it.id } }

    private fun start(email: String, password: String): ActivityScenario<MainActivity> {
        stub.saveCredentials(email, password)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** The client opens today's workout from the dashboard. */
    private fun openFromDashboard(): ActivityScenario<MainActivity> {
        val scenario = start(StubData.CLIENT_EMAIL, StubData.CLIENT_PASSWORD)
        rule.waitForText("ÎNCEPE ANTRENAMENTUL")
        rule.onNodeWithText("ÎNCEPE ANTRENAMENTUL").performScrollTo().performClick()
        rule.waitForText("0 / 10 serii")
        return scenario
    }

    private fun complete(first: Boolean = true) =
        rule.onAllNodesWithContentDescription("Serie făcută").let { if (first) it.onFirst() else it.onLast() }.performScrollTo().performClick()

    @Test fun clientRunsWorkoutFromDashboard() {
        val scenario = openFromDashboard()
        scenario.onActivity { screenshot(it, "execution") }
        rule.onNodeWithText("Forță picioare").assertExists()
        assertEquals("IN_PROGRESS", today.status)
        // first set of Genuflexiuni: the weight and reps fields, prefilled with the target (50 kg × 8)
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("52,5")
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("10")
        complete()
        rule.waitForText("1 / 10 serii")
        rows().first().let { assertEquals("COMPLETED", it.status); assertEquals(10, it.actualReps); assertEquals(52.5, it.actualWeight!!, 0.0) }
        rule.onNodeWithText("52.5 kg × 10").assertExists()
        // rest popup after the set; skip closes it
        rule.waitForText("Sari peste")
        scenario.onActivity { screenshot(it, "execution-rest") }
        rule.onNodeWithText("Sari peste").performClick()
        rule.waitFor { rule.onAllNodesWithText("Sari peste").fetchSemanticsNodes().isEmpty() }
        // finish with sets left: confirmation, then the summary
        rule.onNodeWithText("Finalizează").performScrollTo().performClick()
        rule.waitForText("Finalizezi antrenamentul?")
        rule.onAllNodesWithText("Finalizează").onLast().performClick()
        rule.waitForText("Antrenament finalizat ✅")
        rule.onNodeWithText("Serii completate: 1 / 10", substring = true).assertExists()
        scenario.onActivity { screenshot(it, "execution-summary") }
        rule.onNodeWithText("OK").performClick()
        rule.waitForText("Acasă")
        rule.onNodeWithText("Antrenamente").performClick()
        rule.waitFor { rule.onAllNodesWithText("525 kg ridicati", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("COMPLETED", today.status)
    }

    @Test fun allSetsDoneFinishesWithoutConfirmation() {
        openFromDashboard()
        synchronized(stub.data) { rows().drop(1).forEach { it.status = "COMPLETED" } }
        complete()
        rule.waitForText("10 / 10 serii")
        rule.waitForText("Sari peste")
        rule.onNodeWithText("Sari peste").performClick()
        rule.onNodeWithText("Finalizează").performScrollTo().performClick()
        rule.waitForText("Antrenament finalizat ✅")
        rule.onNodeWithText("Finalizezi antrenamentul?").assertDoesNotExist()
        assertEquals("COMPLETED", today.status)
        assertNotNull(stub.data.sessionOf(today)!!.completedAt)
    }

    @Test fun refusedSetShowsMessage() {
        openFromDashboard()
        stub.server.failNext("set_complete", 409, "Seria nu mai poate fi salvată.")
        complete()
        rule.waitForText("Seria nu mai poate fi salvată.")
        rule.onNodeWithText("0 / 10 serii").assertExists()
        assertTrue(rows().none { it.status == "COMPLETED" })
        rule.onNodeWithContentDescription("Închide").performScrollTo().performClick()
        rule.onNodeWithText("Seria nu mai poate fi salvată.").assertDoesNotExist()
    }

    @Test fun trainerRunsClientWorkoutAsCoach() {
        val scenario = start(StubData.TRAINER_EMAIL, StubData.TRAINER_PASSWORD)
        rule.waitForText("Clienți")
        val w = rule.api { Workout.fromJson(Api.get("workout_get", mapOf("id" to "${today.id}"))) }
        // as the workout detail's "Deschide sesiunea clientului" does
        scenario.onActivity { CoachExecuteClick(navOf(it), w)() }
        rule.waitForText("0 / 10 serii")
        complete(first = false) // the last Plank set: no reps or weight
        rule.waitForText("1 / 10 serii")
        assertEquals("COMPLETED", rows().last().status)
        assertTrue(stub.server.calls.any { it.startsWith("set_complete") && "\"client_id\":${today.clientId}" in it })
        assertEquals(StubData.TRAINER_EMAIL, Auth.user?.email)
    }

    /** The app's NavHostController, found through the activity lifecycle it observes. */
    private fun navOf(a: Activity): NavHostController {
        val map = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get((a as androidx.activity.ComponentActivity).lifecycle) as Iterable<*>
        return map.asSequence().mapNotNull { (it as Map.Entry<*, *>).key }
            .flatMap { o -> o.javaClass.declaredFields.asSequence().map { f -> f.isAccessible = true; f.get(o) } }
            .filterIsInstance<NavHostController>().first()
    }
}
