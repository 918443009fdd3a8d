/*
 * Draws three segmented buttons that are all bound to one shared tab index: 0 for charts, 1 for
 * measurements and 2 for calendar. Clicking a button writes its index, and that makes it the only
 * selected button.
 */
package ro.quavirix.app

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Cele 3 segmente ale butonului cu opțiuni.
class ProgressTabSegments(private val tab: MutableState<Int>) {
    /**
     * This invoke extends the row scope, so it can only be called inside a
     * SingleChoiceSegmentedButtonRow.
     */
    @Composable
    operator fun SingleChoiceSegmentedButtonRowScope.invoke() {
        // The itemShape index and count of 3 must match each button's position and the button
        // total, or the end corners will be shaped wrongly.
        SegmentedButton(
            selected = tab.value == 0,
            onClick = { tab.value = 0 },
            shape = SegmentedButtonDefaults.itemShape(index = 0, count = 3)
        ) { Text(chartsTabLabel()) }

        SegmentedButton(
            selected = tab.value == 1,
            onClick = { tab.value = 1 },
            shape = SegmentedButtonDefaults.itemShape(index = 1, count = 3)
        ) { Text(measurementsTabLabel()) }

        SegmentedButton(
            selected = tab.value == 2,
            onClick = { tab.value = 2 },
            shape = SegmentedButtonDefaults.itemShape(index = 2, count = 3)
        ) { Text(calendarTabLabel()) }
    }
}
