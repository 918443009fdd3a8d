/*
 * When invoked, writes its captured workout into the shared duplicateTarget state holder.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DuplicateWorkout(
    private val workout: Workout,
    private val duplicateTarget: MutableState<Workout?>,
) : () -> Unit { override fun invoke() { duplicateTarget.value = workout } }
