/*
 * Builds the lazy list of workouts grouped by week; the object is a LazyListScope lambda, so the
 * caller passes it as list content. Active weeks come first, each as a header item followed by one
 * row per workout. History follows under a single heading, but only when it holds weeks, and each
 * section runs in the order of its SortedMap's comparator. The delete and duplicate buttons only
 * write the chosen workout into state shared with the caller.
 */
package ro.quavirix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.util.SortedMap

internal class WorkoutsLazyContent(
    private val activeByWeek: SortedMap<String, List<Workout>>,
    private val historyByWeek: SortedMap<String, List<Workout>>,
    private val nav: NavHostController,
    private val deleteTarget: MutableState<Workout?>,
    private val duplicateTarget: MutableState<Workout?>,
    private val history: List<Workout>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            for ((weekKey, weekWorkouts) in activeByWeek) {
                // Active headers use the "week_" prefix and history headers use "hweek_", so the
                // same week key can appear in both sections without two items sharing a key, which
                // lazy lists do not allow.
                item(key = "week_$weekKey") {
                    WeekHeaderItem(weekKey, weekWorkouts)(this)
                }
                // Keying rows by WorkoutIdKey lets Compose keep each row's state when workouts are
                // added or removed.
                items(
                    weekWorkouts,
                    key = WorkoutIdKey,
                ) { workout ->
                    WorkoutItem(weekWorkouts, nav, deleteTarget, duplicateTarget)(this, weekWorkouts.indexOf(workout))
                }
            }
            if (historyByWeek.isNotEmpty()) {
                // The heading receives the flat history list, not the weekly grouping.
                item(key = "istoric_header") { HistoryHeader(history) }
                for ((weekKey, weekWorkouts) in historyByWeek) {
                    item(key = "hweek_$weekKey") {
                        HistoryWeekHeader(weekKey, weekWorkouts)(this)
                    }
                    items(
                        weekWorkouts,
                        key = WorkoutIdKey,
                    ) { workout ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .cardStyle()
                                .clickable(onClick = OpenWorkout(nav, workout))
                                .padding(12.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            WorkoutRow(workout)
                            // Delete and duplicate buttons appear only when Auth.isSolo() returns
                            // true; otherwise the card can only open the workout.
                            if (Auth.isSolo()) {
                                Spacer(Modifier.height(6.dp))
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    OutlinedButton(
                                        onClick = SetDeleteTarget(workout, deleteTarget),
                                    ) { Text("Șterge") }
                                    OutlinedButton(
                                        onClick = SetDuplicateTarget(workout, duplicateTarget),
                                    ) { Text("Dublează") }
                                }
                            }
                        }
                        // This spacer sits outside the card Column, which leaves an 8 dp gap below
                        // each history card.
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
    }
}
