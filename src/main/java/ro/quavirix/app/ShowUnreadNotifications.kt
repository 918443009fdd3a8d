package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Between this and ShowAllNotifications, only 0 and 1 are ever written.
 */
internal fun ShowUnreadNotifications(filter: MutableState<Int>) { filter.value = 1 }
