/*
 * Row label for the advanced-options toggle; when advActive is true it adds an activated marker to
 * the text and switches its color to accent.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.AdvancedOptionsLabel(advActive: Boolean) {
    Text(if (advActive) "⚙ Opțiuni avansate (activate)" else "⚙ Opțiuni avansate", color = if (advActive) accent else MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}
