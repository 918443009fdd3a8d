package ro.quavirix.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Top bar back button: an icon button whose click pops the given navigation controller.
 */
internal class NavIconButtonContent(private val nav: NavHostController) : @Composable () -> Unit {
    /**
     * A new click handler is built from nav on every recomposition.
     */
    @Composable override fun invoke() { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Înapoi") } }
}
