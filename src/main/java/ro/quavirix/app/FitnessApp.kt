/*
 * Builds the app's root Compose UI. FitnessApp loads auth and the saved theme mode, resolves dark
 * or light, sets the status-bar icon style, shows an update dialog when one is available, then
 * picks a loading, login or main screen from Auth.state. MainScaffold draws a bottom bar whose
 * tabs depend on the user's role and hosts AppNavHost. AppNavHost makes the same role check to
 * choose its start destination, and every tab route has to match one of its composable routes.
 */
package ro.quavirix.app

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

@Composable
fun FitnessApp() {
    // Keyed on Unit, so this block runs once when FitnessApp enters composition and not again on
    // recomposition; the saved theme mode is copied into AppTheme.mode only after Auth.bootstrap()
    // returns.
    LaunchedEffect(Unit) {
        Auth.bootstrap()
        AppTheme.mode = Prefs.themeMode
    }

    val mode = AppTheme.mode
    // Only the exact strings "dark" and "light" force a theme; any other value, such as "system",
    // follows isSystemInDarkTheme().
    val dark = when (mode) {
        "dark"  -> true
        "light" -> false
        else    -> isSystemInDarkTheme()
    }

    // Bara de stare (status bar) urmează tema appului.
    val ctx = LocalContext.current
    // Keyed on dark, so the flag is written again each time the theme flips. Writing 0 clears
    // every system UI flag and gives light status-bar icons, while LIGHT_STATUS_BAR gives dark
    // icons. If the context is not an Activity, the safe cast skips the write.
    LaunchedEffect(dark) {
        (ctx as? Activity)?.window?.decorView?.systemUiVisibility =
            if (dark) 0 else
                android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    // Notificare „aplicaţia are o versiune nouă".
    val upd = UpdateChecker.available
    // The dialog is composed whenever UpdateChecker.available is non-null. Tapping outside it and
    // tapping "Mai târziu" both call the same dismiss(ctx).
    if (upd != null) {
        AlertDialog(
            onDismissRequest = { UpdateChecker.dismiss(ctx) },
            confirmButton = { TextButton(onClick = { UpdateChecker.openDownload(ctx) }) { Text("Descarcă") } },
            dismissButton = { TextButton(onClick = { UpdateChecker.dismiss(ctx) }) { Text("Mai târziu") } },
            title = { Text("Versiune nouă disponibilă") },
            text = {
                Text(buildString {
                    // The new versionName appears twice in the text; the optional message is added
                    // on its own line only when it is non-null.
                    append("QuaviRix ${upd.versionName} este disponibil.\n")
                    append("Versiunea instalată: ${BuildConfig.VERSION_NAME}\n")
                    append("Versiunea nouă: ${upd.versionName}")
                    upd.message?.let { append("\n").append(it) }
                })
            }
        )
    }

    // The dark scheme forces white secondary and tertiary colours with black content on top. The
    // light scheme overrides only a few colours and keeps the Material light defaults for the
    // rest.
    val scheme = if (dark) darkColorScheme(
        primary = Accent,
        secondary = Color.White, onSecondary = Color.Black,
        tertiary = Color.White, onTertiary = Color.Black,
        background = Color(0xFF0B0D10), onBackground = Color(0xFFE4E4E7),
        surface = Color(0xFF0B0D10), onSurface = Color(0xFFE4E4E7),
        surfaceVariant = Color(0xFF26262B), onSurfaceVariant = Color(0xFF9AA0A6),
        outline = Color(0xFF52525B),
    ) else lightColorScheme(
        primary = Accent,
        background = Color(0xFFF2F2F7),
        surface = Color.White,
        surfaceVariant = Color(0xFFE5E5EA), onSurfaceVariant = Color(0xFF6E6E73),
    )
    MaterialTheme(colorScheme = scheme) {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The when covers all three Auth.State values, so each state shows exactly one screen.
            when (Auth.state) {
                Auth.State.LOADING -> LoadingBox()
                Auth.State.LOGGED_OUT -> LoginScreen()
                // Keyed on the role, so the tabs and the start destination follow the signed-in user.
                Auth.State.LOGGED_IN -> key(Auth.role) { MainScaffold() }
            }
        }
    }
}

@Composable
fun MainScaffold() {
    val nav = rememberNavController()
    // This is the same isClientOrSolo() check that picks the start destination in AppNavHost, so
    // each tab list begins with that role's start route. Both lists have five tabs and share
    // notifications and profile.
    val tabs = if (Auth.isClientOrSolo())
        listOf(Tab("dashboard","Acasă", Icons.Default.Home),
               Tab("workouts","Antrenamente", Icons.Default.FitnessCenter),
               Tab("progress","Progres", Icons.Default.ShowChart),
               Tab("notifications","Notificări", Icons.Default.Notifications),
               Tab("profile","Profil", Icons.Default.Person))
    else
        listOf(Tab("clients","Clienți", Icons.Default.People),
               Tab("trainer_workouts","Antrenamente", Icons.Default.FitnessCenter),
               Tab("library","Exerciții", Icons.Default.Book),
               Tab("notifications","Notificări", Icons.Default.Notifications),
               Tab("profile","Profil", Icons.Default.Person))
    // The route is null until the nav graph has an entry, and while it is null no tab is selected.
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    Scaffold(bottomBar = {
        NavigationBar {
            tabs.forEach { tab ->
                NavigationBarItem(
                    selected = route == tab.route,
                    onClick = {
                        nav.navigate(tab.route) {
                            // Popping to the start destination with saveState keeps one tab's
                            // stack on top of the start screen at a time. For example, from
                            // dashboard → workouts → workout/5, tapping Progres saves the workouts
                            // stack and pushes progress; tapping Antrenamente later restores
                            // workout/5 through restoreState.
                            popUpTo(nav.graph.startDestinationId) { saveState = true }
                            // launchSingleTop stops a second copy of the route being pushed when
                            // its tab is tapped again.
                            launchSingleTop = true; restoreState = true
                        }
                    },
                    icon = { Icon(tab.icon, tab.label) },
                    label = { Text(tab.label, fontSize = 13.sp, softWrap = false, maxLines = 1) })
            }
        }
    }) { inner -> AppNavHost(nav, Modifier.padding(inner)) }
}

@Composable
fun AppNavHost(nav: NavHostController, modifier: Modifier = Modifier) {
    NavHost(nav, startDestination = if (Auth.isClientOrSolo()) "dashboard" else "clients", modifier = modifier) {
        composable("dashboard") { DashboardScreen(nav) }
        composable("workouts") { WorkoutsScreen(nav) }
        composable("free_workout") { FreeWorkoutScreen(nav) }
        // A missing or non-numeric id becomes 0, which is the value the detail screen receives.
        composable("workout/{id}") { b -> WorkoutDetailScreen(nav, b.arguments?.getString("id")?.toIntOrNull() ?: 0) }
        // coachId is an optional query argument. Unlike id, it becomes null rather than 0 when it
        // is absent or not a number.
        composable("execute/{id}?coach={coachId}") { b ->
            val wid = b.arguments?.getString("id")?.toIntOrNull() ?: 0
            val cid = b.arguments?.getString("coachId")?.toIntOrNull()
            ExecutionScreen(nav, wid, cid)
        }
        // Both query arguments are optional and reach BuilderScreen as null when they are absent.
        composable("builder?clientId={clientId}&editId={editId}") { b ->
            val cid = b.arguments?.getString("clientId")?.toIntOrNull()
            val eid = b.arguments?.getString("editId")?.toIntOrNull()
            BuilderScreen(nav, cid, eid)
        }
        composable("progress") { ProgressScreen(nav) }
        composable("notifications") { NotificationsScreen(nav) }
        composable("profile") { ProfileScreen(nav) }
        composable("clients") { ClientsScreen(nav) }
        composable("client/{id}") { b -> ClientDetailScreen(nav, b.arguments?.getString("id")?.toIntOrNull() ?: 0) }
        composable("trainer_workouts") { TrainerWorkoutsScreen(nav) }
        composable("library") { LibraryScreen(nav) }
        composable("approvals") { ApprovalsScreen(nav) }
    }
}

/**
 * The route must equal a composable route in AppNavHost, both for navigation and for the bottom
 * bar's selected check.
 */
data class Tab(val route: String, val label: String, val icon: ImageVector)
