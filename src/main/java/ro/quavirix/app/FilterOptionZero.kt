package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Resets the filter to option 0, whatever option was set before.
 */
internal fun FilterOptionZero(filterDelegate: MutableState<Int>) { filterDelegate.value = 0 }
