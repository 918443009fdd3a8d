/*
 * When invoked, writes its captured workout into the shared deleteTarget state holder.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DeleteWorkout(
    private val workout: Workout,
    private val deleteTarget: MutableState<Workout?>,
) : () -> Unit { override fun invoke() { deleteTarget.value = workout } }
