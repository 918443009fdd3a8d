package ro.quavirix.app

import androidx.compose.runtime.MutableState

/**
 * Stores the text as typed. Nothing here parses or validates the date.
 */
private fun DobChange(dobDelegate: MutableState<String>, value: String) { dobDelegate.value = value }
