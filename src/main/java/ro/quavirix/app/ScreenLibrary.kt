package ro.quavirix.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun LibraryScreen(nav: NavHostController) {
}
