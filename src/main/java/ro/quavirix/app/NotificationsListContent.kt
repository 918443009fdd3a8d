/*
 * Adds notifications to a lazy list, one row per item; the class is the builder function a lazy
 * column receives. Each row picks an icon from the notification type and shows the title, an
 * optional message and the relative time. Unread items get a bold title, an accent-tinted icon and
 * a small dot.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Lazy list content: one card per notification, with an accent dot for unread ones. */
internal class NotificationsListContent(
    private val displayed: List<AppNotification>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keying by notification id keeps each row's state with its item when the list changes
        // order. Ids must be unique within displayed, because the lazy list rejects duplicate
        // keys.
        lazyColumn.items(displayed.size, key = { i: Int -> displayed[i].id }) { i: Int ->
            val n: AppNotification = displayed[i]
            Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).cardStyle().padding(14.dp), verticalAlignment = Alignment.Top) {
                // Type matching is exact and case-sensitive, so any other value, including null,
                // gets the bell icon.
                val icon: ImageVector = when {
                    n.type == "WORKOUT" -> Icons.Filled.Person
                    n.type == "approval" -> Icons.Filled.Info
                    else -> Icons.Filled.Notifications
                }
                Icon(icon, null, tint = if (n.unread) accent else MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // A null title shows a dash, while a null message leaves out its line
                    // entirely.
                    Text(n.title ?: "—", fontWeight = if (n.unread) FontWeight.Bold else FontWeight.SemiBold)
                    n.message?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
                    Text(Fmt.timeAgo(n.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                }
                // The dot sits at the row's far end because the weighted column takes all the
                // remaining width.
                if (n.unread) {
                    Box(modifier = Modifier.background(accent, CircleShape).width(9.dp).height(9.dp))
                }
            }
        }
    }
}
