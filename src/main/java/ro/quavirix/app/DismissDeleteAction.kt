/*
 * Callable that drops the pending delete choice by setting the delete target to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class DismissDeleteAction(
    private val deleteTarget: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
