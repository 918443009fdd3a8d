/*
 * Draws an icon button that pops the navigation back stack when tapped, and is called like a
 * composable function.
 */
package ro.quavirix.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class ExecutionScreenBackButton(
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke() {
        // The content description gives screen readers a label for the arrow.
        IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Înapoi") }
    }
}
