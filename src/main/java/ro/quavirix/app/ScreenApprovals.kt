/*
 * Lists accounts waiting for approval and lets the user approve or reject each one. A
 * LaunchedEffect fetches approvals_list once through loadApprovals and then sets loaded, which
 * takes the screen off its spinner. The pending list and the error message then pick between an
 * error state with retry, an empty state and the list of cards. Each card's buttons run
 * ApprovalsApproveAction or ApprovalsRejectAction, which get the same scope, busy, pending and
 * error states that the screen reads.
 */
package ro.quavirix.app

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
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApprovalsScreen(nav: NavHostController) {
    val pending = remember { mutableStateOf<List<PendingUser>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds the id of the row whose decision is being sent, or null when none is. Only the row
    // with that id has its buttons disabled.
    val busy = remember { mutableStateOf<Int?>(null) }
    // This is set after the first load whether it succeeded or failed, because loadApprovals
    // catches its own errors. Retries never reset it, so the spinner shows only before the first
    // answer.
    val loaded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { loadApprovals(pending, error); loaded.value = true }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Aprobări", fontWeight = FontWeight.Bold) }, navigationIcon = { ApprovalsBackIcon(nav) })
    }) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // The order of the cases matters. An error fills the screen only when there is nothing
            // to list. When rows exist, the error shows as a line above them.
            when {
                !loaded.value -> LoadingBox()
                error.value != null && pending.value.isEmpty() ->
                    EmptyState(Icons.Filled.HowToReg, "Eroare", error.value, "Încearcă din nou") { scope.launch { loadApprovals(pending, error) } }
                pending.value.isEmpty() -> EmptyState(Icons.Filled.HowToReg, "Niciun cont în așteptare")
                else -> LazyColumn(contentPadding = PaddingValues(14.dp)) {
                    // A refused approve or reject leaves the list and shows why above it.
                    error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) } }
                    // Keying rows by user id lets Compose keep each card tied to its account when
                    // the list changes.
                    items(pending.value, key = ApprovalsPendingIdSelector(), contentType = ApprovalsItemsContentType()) { u ->
                        Column(Modifier.fillMaxWidth().cardStyle().padding(12.dp)) {
                            // A missing email shows a dash.
                            Text(u.email ?: "—", fontWeight = FontWeight.SemiBold)
                            Text(u.roleLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                            Spacer(Modifier.height(8.dp))
                            // Both buttons wait while this row's decision is being sent.
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(onClick = ApprovalsApproveAction(scope, u, busy, pending, error), enabled = busy.value != u.id,
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))) { Text("Aprobă", color = Color.White) }
                                OutlinedButton(onClick = ApprovalsRejectAction(scope, u, busy, pending, error), enabled = busy.value != u.id) { Text("Respinge") }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
    }
}

/** Conturile care așteaptă aprobarea (approvals_list). */
internal suspend fun loadApprovals(pending: MutableState<List<PendingUser>>, error: MutableState<String?>) {
    try {
        // Entries that are not objects are skipped by objs(). A missing or unparsable id becomes 0
        // through intOr.
        pending.value = Api.getArrayRaw("approvals_list").objs().map { PendingUser(it.intOr("id") ?: 0, it.str("email"), it.str("role")) }
        // error is cleared only by a successful load, so a message from a failed approve or reject
        // stays until the list loads again.
        error.value = null
    } catch (e: Exception) {
        // On failure pending keeps its previous value, so rows already on screen stay visible.
        error.value = e.message
    }
}
