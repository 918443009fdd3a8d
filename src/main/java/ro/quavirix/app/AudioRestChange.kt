package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Overwrites the flag with the passed value instead of toggling it.
 */
private fun AudioRestChange(audioRestDelegate: MutableState<Boolean>, v: Boolean) { audioRestDelegate.value = v }
