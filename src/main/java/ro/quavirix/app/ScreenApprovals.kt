package ro.quavirix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
fun ApprovalsScreen(nav: NavHostController) {
}

/** Conturile care așteaptă aprobarea (approvals_list). */
internal suspend fun loadApprovals(pending: MutableState<List<PendingUser>>, error: MutableState<String?>) {
    try {
        pending.value = Api.getArrayRaw("approvals_list").objs().map { PendingUser(it.intOr("id") ?: 0, it.str("email"), it.str("role")) }
        error.value = null
    } catch (e: Exception) {
        error.value = e.message
    }
}
