package ro.quavirix.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

// Navigare la luna anterioară în calendar.
class PreviousMonthAction(private val calMonth: MutableState<LocalDate>) : () -> Unit {
    override fun invoke() {
        // minusMonths clamps the day, so March 31 becomes February 28 or 29.
        calMonth.value = calMonth.value.minusMonths(1)
    }
}
