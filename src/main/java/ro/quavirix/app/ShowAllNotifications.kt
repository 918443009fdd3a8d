/*
 * Resets the notification filter state to the value 0.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal fun ShowAllNotifications(filter: MutableState<Int>) { filter.value = 0 }
