package ro.quavirix.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

// ---- Shapes --------------------------------------------------------------
// Rounded corner shapes shared by the UI; pill uses a 50% corner.

object Shape {
    val card: RoundedCornerShape = RoundedCornerShape(16.dp)
    val item: RoundedCornerShape = RoundedCornerShape(12.dp)
    /**
     * The Int overload is a percentage, so the ends stay fully rounded at any height.
     */
    val pill: RoundedCornerShape = RoundedCornerShape(50)
}
