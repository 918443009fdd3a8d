/*
 * Two Compose screens: a notifications list fetched once from the API and filtered locally between
 * all and unread, and a profile screen built from the signed-in user held by Auth. ProfileScreen
 * keeps one boolean state per dialog (edit, server, logout). Each dialog's dismiss callback clears
 * its flag, so the dialog disappears on the next recomposition. The edit dialog turns its fields
 * into a JSON body and posts it to profile_update. It then awaits Auth.refreshMe before closing.
 * The server dialog passes the chosen domain to Api.setBase, and a blank entry falls back to
 * BuildConfig.API_DOMAIN.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// ── Notificări ─────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(nav: NavHostController) {
    // Holds the whole fetched list. The filter is applied only at display time, so switching
    // between all and unread never refetches.
    var items by remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    // Keeps only the exception message. It is displayed only while no notifications have loaded.
    var error by remember { mutableStateOf<String?>(null) }
    // 0 = toate, 1 = necitite
    val filterState = remember { mutableStateOf(0) }; var filter by filterState

    // Keyed on Unit, the load runs once when the screen enters composition, not on recomposition
    // or filter changes. Leaving and reopening the screen starts it again with fresh state.
    LaunchedEffect(Unit) {
        try {
            // Any exception thrown here or while mapping the records lands in the catch below,
            // which leaves items empty.
            val json = Api.get("notifications_list")
            // A missing "notifications" array yields an empty list instead of an error. A record
            // without a usable id gets id 0, so several such records can share that id, and
            // is_read is passed through as intOr returns it, possibly null.
            items = (json.optJSONArray("notifications") ?: JSONArray()).objs().map { o ->
                AppNotification(o.intOr("id") ?: 0, o.str("type"), o.str("title"),
                    o.str("message"), o.intOr("is_read"), o.str("created_at"))
            }
        } catch (e: Exception) { error = e.message }
    }

    // Example: with three notifications of which one reports unread, filter 1 gives a single row
    // and filter 0 gives all three.
    val list = if (filter == 1) items.filter { it.unread } else items
    Scaffold(topBar = { TopAppBar(title = { Text("Notificări") }) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).padding(horizontal = 14.dp)) {
            Row {
                // The MutableState holder itself is passed, not its value, so the called function
                // can change the filter. The button takes the filled accent colors only while
                // filter is 0.
                OutlinedButton(onClick = { ShowAllNotifications(filterState) },
                    colors = if (filter == 0) ButtonDefaults.buttonColors(containerColor = accent,
                        contentColor = Color.White) else ButtonDefaults.outlinedButtonColors()) {
                    Text("Toate")
                }
                Spacer(Modifier.width(8.dp))
                // Same pattern as the first button, highlighted only while filter is 1.
                OutlinedButton(onClick = { ShowUnreadNotifications(filterState) },
                    colors = if (filter == 1) ButtonDefaults.buttonColors(containerColor = accent,
                        contentColor = Color.White) else ButtonDefaults.outlinedButtonColors()) {
                    Text("Necitite")
                }
            }
            Spacer(Modifier.height(10.dp))
            // The order of branches matters. The error screen wins only when nothing loaded. If
            // the load succeeded but the unread filter leaves nothing, the "Nicio notificare"
            // empty state is shown instead.
            when {
                items.isEmpty() && error != null -> EmptyState(
                    Icons.Filled.Notifications, "Eroare", error!!)
                list.isEmpty() -> EmptyState(Icons.Filled.Notifications,
                    "Nicio notificare", "Notificările tale vor apărea aici.")
                else -> LazyColumn(content = NotificationsListContent(list))
            }
        }
    }
}

// ── Profil ─────────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(nav: NavHostController) {
    // Tied to this composable's lifetime, so the logout coroutine started from it is cancelled if
    // ProfileScreen leaves composition first.
    val scope = rememberCoroutineScope()
    var showEdit by remember { mutableStateOf(false) }
    // The holder is kept apart from the delegated var so it can be handed to ShowServerOnClick,
    // while showServer reads and writes the same state.
    val showServerState = remember { mutableStateOf(false) }; var showServer by showServerState
    var showLogout by remember { mutableStateOf(false) }
    // Read on each recomposition rather than remembered. When it is null, the header falls back to
    // placeholders and the personal-data card and edit dialog are skipped.
    val prof = Auth.profile

    Scaffold(topBar = { TopAppBar(title = { Text("Profil") }) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())
            .padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(64.dp).background(accent.copy(alpha = 0.12f), CircleShape),
                    contentAlignment = Alignment.Center) {
                    // Builds initials from the first character of each name and uppercases them.
                    // For example "ana" and "pop" give "AP", while a missing profile or empty
                    // names give an empty string and "?" is shown.
                    Text("${prof?.firstName?.firstOrNull() ?: ""}${prof?.lastName?.firstOrNull() ?: ""}"
                        .uppercase().ifEmpty { "?" }, color = accent, fontSize = 20.sp,
                        fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text(prof?.fullName ?: "Utilizator", fontSize = 18.sp,
                        fontWeight = FontWeight.Bold)
                    Text(Auth.roleLabel, fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // The == true comparison treats a null user as not demo.
                    if (Auth.user?.isDemo == true) Text("Cont demo", fontSize = 11.sp, color = orange)
                }
            }
            Spacer(Modifier.height(18.dp))

            // Date personale (read-only)
            if (Auth.isClientOrSolo() && prof != null) {
                // Appears only for client or solo accounts that have a loaded profile.
                SectionCard("Date personale") {
                    ProfileDetails(prof)
                }
                Spacer(Modifier.height(12.dp))
            }

            SectionCard("Aspect") {
                Text("Aplicația urmează tema sistemului.", fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.height(12.dp))

            // Schimbare server
            SectionCard("Server") {
                // Shows the base address as read at this composition.
                Text(Api.base, fontSize = 13.sp)
                Spacer(Modifier.height(6.dp))
                // ShowServerOnClick is called during composition and its result is used directly
                // as the click handler, receiving the state holder so it can open the server
                // dialog.
                OutlinedButton(onClick = ShowServerOnClick(showServerState),
                    modifier = Modifier.fillMaxWidth().height(40.dp)) { Text("Schimbă serverul") }
            }
            Spacer(Modifier.height(12.dp))

            // Editează profil (client)
            if (Auth.isClientOrSolo()) {
                // This flag alone is not enough: the edit dialog also requires a non-null profile.
                Button(onClick = { showEdit = true },
                    modifier = Modifier.fillMaxWidth().height(44.dp)) { Text("Editează datele personale") }
                Spacer(Modifier.height(8.dp))
            }
            // Only opens the confirmation dialog; nothing is signed out until it is confirmed.
            OutlinedButton(onClick = { showLogout = true },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth().height(44.dp)) { Text("Deconectare") }
            Spacer(Modifier.height(16.dp))
            SectionCard("Aplicație") {
                Text("Versiune ${BuildConfig.VERSION_NAME}", fontSize = 13.sp)
                Text("Nu înlocuiește sfatul medical sau tehnic al antrenorului tău.",
                    fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
            }
        }
    }

    // Confirming hands this screen's scope to logout, so the sign-out coroutine belongs to
    // ProfileScreen.
    if (showLogout) AlertDialog(onDismissRequest = { showLogout = false },
        confirmButton = { TextButton(onClick = { logout(scope) }) {
            Text("Deconectare", color = MaterialTheme.colorScheme.error) } },
        dismissButton = { TextButton(onClick = { showLogout = false }) { Text("Anulează") } },
        title = { Text("Sigur vrei să te deconectezi?") })

    // Both conditions are needed. EditProfileSheet also returns early without drawing when the
    // profile is null.
    if (showEdit && prof != null) {
        EditProfileSheet(onDismiss = { showEdit = false }); }
    if (showServer) ServerSheet(onDismiss = { showServer = false })
}

/**
 * Wraps content in a full-width padded card with a small bold title. Content runs inside the
 * Column, so its children stack vertically.
 */
@Composable private fun SectionCard(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp)) {
        Text(title, fontWeight = FontWeight.Bold, fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(6.dp)); content()
    }
}

// Schimbare server
@Composable internal fun ServerSheet(onDismiss: () -> Unit) {
    // Seeded once from Api.base, so typing survives recomposition without changing the real base
    // until saved.
    var domain by remember { mutableStateOf(Api.base) }
    // Saving trims the text, and an empty result falls back to BuildConfig.API_DOMAIN, so "  "
    // restores the default. Api.setBase runs before the dialog closes, and cancelling or tapping
    // outside discards the edit.
    AlertDialog(onDismissRequest = onDismiss,
        title = { Text("Schimbă serverul") },
        text = {
            Column {
                OutlinedTextField(domain, { domain = it },
                    label = { Text("Domeniu") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Text("Schimbă doar dacă administratorul îți comunică alta.", fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val v = domain.trim().ifEmpty { BuildConfig.API_DOMAIN }
                Api.setBase(v); onDismiss()
            }) { Text("Salvează") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Anulează") } }
    )
}

// Editare profil
@Composable private fun EditProfileSheet(onDismiss: () -> Unit) {
    // Scope for the save request; it is cancelled if the dialog leaves composition mid-request.
    val scope = rememberCoroutineScope()
    // The caller also checks this, but without a profile the dialog draws nothing.
    val prof = Auth.profile ?: return
    var firstName by remember { mutableStateOf(prof.firstName) }
    var lastName by remember { mutableStateOf(prof.lastName) }
    // Taken from the raw profile map; a missing phone starts as an empty field.
    var phone by remember { mutableStateOf(prof.map.str("phone") ?: "") }
    // Shown only when it parses as a positive number, formatted by Theme.cleanNumber. A missing,
    // zero, negative or unparseable height starts empty. Parsing here does not accept a comma,
    // unlike the save path.
    var height by remember { mutableStateOf(prof.map.str("height")?.toDoubleOrNull()?.takeIf { it > 0 }?.let { Theme.cleanNumber(it) } ?: "") }
    // Defaults to MALE when the profile has none. The holder is kept so GenderDropdownContent can
    // set it.
    val genderState = remember { mutableStateOf(prof.gender ?: "MALE") }; var gender by genderState
    // Defaults to GENERAL_FITNESS when the profile has no objective.
    var objective by remember { mutableStateOf(prof.objective ?: "GENERAL_FITNESS") }
    var workoutAudio by remember { mutableStateOf(prof.audioRest) }
    // Kept as typed text; nothing checks it against the date format shown in the label.
    var dob by remember { mutableStateOf(prof.map.str("date_of_birth") ?: "") }
    val genderMenuState = remember { mutableStateOf(false) }; var genderMenu by genderMenuState
    var objMenu by remember { mutableStateOf(false) }
    // Disables the confirm button while a request runs. Only the failure path resets it, because
    // success closes the dialog.
    var saving by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    AlertDialog(onDismissRequest = onDismiss,
        title = { Text("Editează datele personale") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(firstName, { firstName = it }, label = { Text("Prenume") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(lastName, { lastName = it }, label = { Text("Nume") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(phone, { phone = it }, label = { Text("Telefon") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(height, { height = it }, label = { Text("Înălțime (cm)") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Spacer(Modifier.height(6.dp))
                // Gen — MALE / FEMALE / OTHER
                Box {
                    OutlinedButton(onClick = { genderMenu = true }, Modifier.fillMaxWidth()) {
                        Text(Theme.genderLabel(gender))
                    }
                    DropdownMenu(genderMenu, { genderMenu = false }) {
                        // GenderDropdownContent receives both holders so its items can set the
                        // gender and close the menu. Content is invoked with it as receiver.
                        with(GenderDropdownContent(genderState, genderMenuState)) { Content() }
                    }
                }
                Spacer(Modifier.height(6.dp))
                // Obiectiv
                Box {
                    OutlinedButton(onClick = { objMenu = true }, Modifier.fillMaxWidth()) {
                        Text(Theme.objectiveLabel(objective))
                    }
                    DropdownMenu(objMenu, { objMenu = false }) {
                        // Each entry stores the objective code, and the button above shows that
                        // code's label through Theme.objectiveLabel.
                        Theme.objectives.forEach { o ->
                            DropdownMenuItem(text = { Text(o.label) }, onClick = {
                                objective = o.code; objMenu = false })
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(dob, { dob = it }, label = { Text("Data nașterii (AAAA-LL-ZZ)") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Sunet pauză")
                    Spacer(Modifier.weight(1f))
                    Switch(workoutAudio, { workoutAudio = it })
                }
                // Shows the message of the last failed save; pressing save again clears it first.
                if (err != null) Text(err!!, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(enabled = !saving && firstName.isNotBlank() && lastName.isNotBlank(),
                onClick = {
                    saving = true; err = null
                    val body = JSONObject().apply {
                        // Names are sent trimmed. The confirm button is enabled only when both are
                        // non-blank and no save is running.
                        put("first_name", firstName.trim())
                        put("last_name", lastName.trim())
                        // A blank phone is sent as an explicit JSON null rather than left out of
                        // the body.
                        if (phone.isNotBlank()) put("phone", phone.trim())
                        else put("phone", JSONObject.NULL)
                        // A comma counts as the decimal point. An empty or unparseable height is sent
                        // as 0.0, for example "" or "abc" becomes 0.0.
                        put("height", height.replace(',', '.').toDoubleOrNull() ?: 0.0)
                        // Gender and objective are sent as their codes, not their display labels.
                        put("gender", gender)
                        put("objective", objective)
                        // The switch value is encoded as 1 or 0.
                        put("audio_rest", if (workoutAudio) 1 else 0)
                        // Unlike the phone, a blank birth date is omitted from the body entirely.
                        if (dob.isNotBlank()) put("date_of_birth", dob.trim())
                    }
                    scope.launch {
                        // The steps run in order: post, then refresh the user, then close. If
                        // either call throws, even after a successful post, the dialog stays open
                        // with the message and saving is re-enabled.
                        try { Api.post("profile_update", body); Auth.refreshMe(); onDismiss() }
                        catch (e: Exception) { err = e.message; saving = false }
                    }
                }) { Text("Salvează") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Anulează") } }
    )
}

// Sign out: Auth.logout clears the session and the saved credentials, and the gate in FitnessApp
// then shows the sign-in screen.
fun logout(scope: CoroutineScope) {
    // Returns immediately; the sign-out runs in the caller's scope and ends if that scope is
    // cancelled.
    scope.launch { Auth.logout() }
}
