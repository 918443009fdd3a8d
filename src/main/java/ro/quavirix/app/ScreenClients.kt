/*
 * Fetches the trainer's clients from clients_list and shows them as a list of cards; tapping a
 * card navigates to client/{id}. ClientsScreen keeps two remembered values, the list and an error
 * message, and a local load() fills them. load() runs once when the screen enters composition and
 * again from the retry button. The when checks the error first, then loading, then empty, so an
 * error hides any list already loaded. Superadmins also get an approvals button in the top bar.
 */
package ro.quavirix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch

/** Clienții antrenorului (clients_list); un superadmin îi vede pe toți. */
internal suspend fun loadClients(): List<TrainerClient> = Api.getArrayRaw("clients_list").objs().map {
    // Each JSON object becomes one TrainerClient in argument order; a missing id falls back to 0,
    // while the other int fields are passed through as they come.
    TrainerClient(
        it.intOr("id") ?: 0, it.str("first_name"), it.str("last_name"), it.str("email"), it.str("phone"), it.str("objective"),
        it.intOr("active"), it.str("latest_weight"), it.intOr("scheduled_count"), it.str("last_activity"),
    )
}

/**
 * Screen for the clients route. It reads Auth.isSuperadmin at composition to decide whether the
 * approvals action appears.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientsScreen(nav: NavHostController) {
    // null means the load has not finished yet, which shows the spinner; an empty list is a
    // separate state with its own message.
    val list = remember { mutableStateOf<List<TrainerClient>?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The error is cleared before fetching, so a retry leaves the error view at once. On failure
    // the list keeps its previous value. A null exception message leaves err null, so the when
    // falls through to the spinner or the old list.
    suspend fun load() { err.value = null; try { list.value = loadClients() } catch (e: Exception) { err.value = e.message } }
    // The Unit key runs the first load only when the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { load() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Clienți", fontWeight = FontWeight.Bold) },
            actions = { if (Auth.isSuperadmin) TextButton(onClick = { nav.navigate("approvals") }) { Text("Aprobări") } }
        )
    }) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            val l = list.value
            when {
                // The retry click is not a coroutine, so load() is launched in the remembered
                // scope.
                err.value != null -> EmptyState(Icons.Filled.People, "Eroare", err.value, "Încearcă din nou") { scope.launch { load() } }
                l == null -> LoadingBox()
                l.isEmpty() -> EmptyState(Icons.Filled.People, "Niciun client", "Nu ai clienți încă.")
                else -> LazyColumn(contentPadding = PaddingValues(14.dp)) {
                    // Items are keyed by client id, so ids must be unique within the list, and
                    // LazyColumn rejects duplicate keys. Several clients whose id fell back to 0
                    // would clash.
                    items(l, key = { it.id }) { c -> ClientCard(c) { nav.navigate("client/${c.id}") } }
                }
            }
        }
    }
}

/** Un client: nume, obiectiv, ultima greutate, antrenamente programate și ultima activitate. */
@Composable
private fun ClientCard(c: TrainerClient, onOpen: () -> Unit) {
    // The card is clickable before the inner padding is applied, so the padded area responds to
    // taps too.
    Column(Modifier.fillMaxWidth().cardStyle().clickable(onClick = onOpen).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(c.fullName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            // Only an explicit 0 shows the inactive tag; a null active value shows nothing.
            if (c.active == 0) tag("Inactiv")
        }
        Text(Theme.objectiveLabel(c.objective), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weight tag appears only when latest_weight parses as a number; blank or
            // non-numeric text shows no tag.
            c.latestWeight?.toDoubleOrNull()?.let { tag("${Theme.cleanNumber(it)} kg") }
            // A missing scheduled count is shown as 0.
            tag("${c.scheduledCount ?: 0} programate")
            Text("Ultima activitate: ${Fmt.timeAgo(c.lastActivity)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
    // The spacer is outside the card's Column, so it separates consecutive cards in the list.
    Spacer(Modifier.height(8.dp))
}
