/*
 * Moves the shared calendar month forward by one. plusMonths clamps the day, so January 31 becomes
 * February 28 or 29.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

class NextMonthAction(private val calMonth: MutableState<LocalDate>) : () -> Unit {
    override fun invoke() {
        calMonth.value = calMonth.value.plusMonths(1)
    }
}
