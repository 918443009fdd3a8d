/*
 * Shows a button label made of a bolt icon, a 6 dp gap and bold text that depends on the picked
 * exercise and the session state.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ExerciseButtonLabel(
    private val pick: LibraryExercise?,
    private val sessionState: MutableState<Session?>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(Icons.Filled.Bolt, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        // The picked exercise's display name wins. With nothing picked, the text asks to start a
        // free workout when there is no session, otherwise to choose an exercise.
        Text(
            text = pick?.displayName
                ?: if (sessionState.value == null) "ÎNCEPE ANTRENAMENTUL LIBER" else "ALEGE EXERCIȚIUL",
            fontWeight = FontWeight.Bold,
        )
    }
}
