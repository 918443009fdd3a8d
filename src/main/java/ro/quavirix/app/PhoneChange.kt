/*
 * Text-change callback that stores each new entry as the phone number.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class PhoneChange(
    private val phone: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        phone.value = text
    }
}
