/*
 * Closes the execution screen by resetting the finished flag to false and then popping the back
 * stack.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class ExecutionScreenClose(
    private val nav: NavHostController,
    private val finished: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        finished.value = false
        nav.popBackStack()
    }
}
