/*
 * Callable that clears the shared selected date by setting its held state to null.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ProgressScreenClearCalSelected(
    private val calSelected: MutableState<LocalDate?>,
) : () -> Unit {
    override fun invoke() {
        calSelected.value = null
    }
}
