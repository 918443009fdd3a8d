/*
 * Shows a back-arrow button that pops the top entry off the navigation back stack.
 */
package ro.quavirix.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun ApprovalsBackIcon(nav: NavHostController) {
    // The Boolean result of popBackStack is ignored.
    IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null) }
}
