/*
 * A callable that stores whichever date it is given into the shared selected-day state.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

// Setează ziua selectată în calendar.
class CalendarDateSelector(private val calSelected: MutableState<LocalDate?>) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        calSelected.value = date
    }
}
