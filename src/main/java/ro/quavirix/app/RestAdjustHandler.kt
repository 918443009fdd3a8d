/*
 * Adapts adjustRest to an (Int) -> Unit callback, forwarding the four rest states and the caller's
 * delta unchanged.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class RestAdjustHandler(
    private val restRunning: MutableState<Boolean>,
    private val restRemaining: MutableState<Int>,
    private val restTotal: MutableState<Int>,
    private val restEndAt: MutableState<Long>
) : (Int) -> Unit {
    override fun invoke(delta: Int) {
        adjustRest(restRunning, restRemaining, restTotal, restEndAt, delta)
    }
}
