package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Between this and FilterOptionZero, only 0 and 1 are ever written.
 */
internal fun FilterOptionOne(filterDelegate: MutableState<Int>) { filterDelegate.value = 1 }
