package ro.quavirix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Titlul barei de sus; „Antrenament” dacă antrenamentul lipsește. */
internal class WorkoutDetailTitle(private val workoutState: MutableState<Workout?>) {
    @Composable
    operator fun invoke() {
        // Reading the state here redraws the title once the workout loads.
        val w = workoutState.value
        Text(w?.displayTitle ?: "Antrenament")
    }
}
