/*
 * Text-change callback that stores raw height text; parsing happens only on save.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

private class HeightChange(
    private val height: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        height.value = text
    }
}
