/*
 * Top-bar icon button that pops the navigation back stack when pressed.
 */
package ro.quavirix.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** Butonul de revenire din bara de sus. */
internal class WorkoutDetailBackButton(private val nav: NavHostController) {
    @Composable
    operator fun invoke() {
        // Each press calls popBackStack, and its Boolean result is discarded.
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Înapoi")
        }
    }
}
