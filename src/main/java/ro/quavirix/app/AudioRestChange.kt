/*
 * Sets the audioRest state to the given Boolean value.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private fun AudioRestChange(audioRest: MutableState<Boolean>, v: Boolean) { audioRest.value = v }
