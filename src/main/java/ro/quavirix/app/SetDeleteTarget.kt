/*
 * When invoked, writes this workout into the delete-target state, replacing any earlier target.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SetDeleteTarget(
    private val workout: Workout,
    private val deleteTarget: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = workout
    }
}
