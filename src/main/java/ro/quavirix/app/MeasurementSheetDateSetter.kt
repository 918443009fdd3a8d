package ro.quavirix.app

import androidx.compose.runtime.MutableState

// Setează câmpul `date` la valoarea primită.
class MeasurementSheetDateSetter(private val date: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        // Stores the string as given; no parsing or format check happens here.
        date.value = text
    }
}
