/*
 * Closes the objective menu by setting objMenu to false.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private fun ObjMenuCloseClick(objMenu: MutableState<Boolean>) { objMenu.value = false }
