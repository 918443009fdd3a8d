/*
 * Overwrites the dob state with the supplied string as is.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private fun DobChange(dob: MutableState<String>, value: String) { dob.value = value }
