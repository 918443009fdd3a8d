/*
 * When invoked, writes this workout into the duplicate-target state, replacing any earlier target.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class SetDuplicateTarget(
    private val workout: Workout,
    private val duplicateTarget: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        duplicateTarget.value = workout
    }
}
