/*
 * Renders the home dashboard from one DashboardData snapshot fetched through Api.get("dashboard").
 * DashboardScreen owns the loaded data and an error message as remembered state, and it picks one
 * of three views: an error with retry, a blank screen while loading, or the scrolling dashboard.
 * The private composables below only read that snapshot. Each receives its click handlers as
 * callbacks built from nav, so none of them touches navigation directly. Loading runs once when
 * the screen enters composition, and again only when the retry action asks for it.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun DashboardScreen(nav: NavHostController) {
    var data by remember { mutableStateOf<DashboardData?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // On success this replaces data and clears error. On failure it sets error only if nothing has
    // loaded yet, so a failed reload keeps the old dashboard on screen instead of switching to the
    // error view.
    suspend fun load() {
        try { data = DashboardData.fromJson(Api.get("dashboard")); error = null }
        catch (e: Exception) { if (data == null) error = e.message }
    }
    // Keyed on Unit, so the load runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { load() }
    // Needed because the retry onClick is not a suspend function and must start load() in a
    // coroutine tied to this screen.
    val scope = rememberCoroutineScope()

    Scaffold(topBar = { BrandTopBar() }) { pad ->
        val d = data
        when {
            d == null && error != null -> Box(Modifier.fillMaxSize().padding(pad)) {
                // Retry clears error first, so the when falls to the blank branch while loading.
                // If the load fails again, data is still null and the error view comes back.
                EmptyState(Icons.Filled.PlayArrow, "Eroare", error, "Încearcă din nou", { error = null; scope.launch { load() } })
            }
            d == null -> {}
            else -> Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
                Hero(d)
                Spacer(Modifier.height(14.dp))
                if (Auth.isSolo()) {
                    Button(onClick = BuilderNewClick(nav), modifier = Modifier.fillMaxWidth().height(48.dp), colors = ButtonDefaults.buttonColors(containerColor = orange)) {
                        Text("CREEAZĂ ANTRENAMENT NOU")
                    }
                    Spacer(Modifier.height(10.dp))
                }
                OutlinedButton(onClick = DashboardNavigateFreeWorkout(nav), modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
                    Text("ÎNCEPE ANTRENAMENTUL LIBER")
                }
                Spacer(Modifier.height(10.dp))
                WorkoutCard(d, DashboardNavigateExecute(nav))
                Spacer(Modifier.height(14.dp))
                StatsRow(d, DashboardNavigateProgress(nav))
                // goal is a JSONObject, and length() counts its keys, so an empty object {} hides
                // the card just like null does.
                if (d.goal != null && d.goal.length() > 0) {
                    Spacer(Modifier.height(14.dp)); GoalCard(d.goal)
                }
                // isNullOrBlank also hides notes made only of whitespace, and the null check lets
                // coachNote be passed as a non-null String.
                if (!d.coachNote.isNullOrBlank()) {
                    Spacer(Modifier.height(14.dp)); CoachNoteCard(d.coachNote, d.coachNoteAt)
                }
                Spacer(Modifier.height(18.dp))
                WorkoutSections(d, DashboardNavigateWorkout(nav))
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BrandTopBar() {
    TopAppBar(title = { Text("QuaviRix", fontWeight = FontWeight.Bold) })
}

@Composable
private fun Hero(d: DashboardData) {
    val bg = Api.imageUrl(d.heroBg)
    // The red-to-black gradient is what shows when there is no image URL or while the image is
    // still loading.
    Box(Modifier.fillMaxWidth().padding(horizontal = 14.dp).height(200.dp).background(Brush.horizontalGradient(listOf(Color(0xFF5A1414), Color.Black)), RoundedCornerShape(16.dp))) {
        if (bg != null) AsyncImage(model = bg, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // This overlay darkens toward the bottom so the white greeting text stays readable over
        // any photo.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.75f))), RoundedCornerShape(16.dp)))
        Column(Modifier.align(Alignment.BottomStart).padding(18.dp)) {
            // With no profile, the name falls back to an empty string, giving "Bun venit, !".
            Text("Bun venit, ${Auth.profile?.firstName ?: ""}!", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("Ce facem azi?", color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
        }
    }
}

@Composable
private fun WorkoutCard(d: DashboardData, onExecute: (Int) -> Unit) {
    val active = d.activeWorkout
    val plan = d.plan
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).cardStyle().padding(16.dp)) {
        Row {
            Text(if (active != null) "ANTRENAMENT ACTIV" else "ANTRENAMENTUL MEU", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
            Spacer(Modifier.weight(1f))
            // If a workout is active, the tag says it is in progress. Otherwise it shows the
            // plan's formatted date, plus " · " and the time only when Fmt.workoutTime returns a
            // non-empty string. With no plan, the pill is drawn with an empty label.
            val tag = if (active != null) "În desfășurare" else (plan?.let { "${Fmt.display(it.workoutDate)}${Fmt.workoutTime(it.workoutTime).takeIf { it.isNotEmpty() }?.let { " · $it" } ?: ""}" } ?: "")
            Text(tag, modifier = Modifier.background(orange.copy(alpha = 0.12f), RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 3.dp), color = orange, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        Text(active?.displayTitle ?: plan?.displayTitle ?: "Niciun antrenament astăzi", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // The active workout takes priority over the plan, and its id is what the execute button
        // passes on.
        val w = active ?: plan
        if (w != null) {
            // The guard makes sure activeTotal is non-null and positive, so the fallback of 1 on
            // the next line is never used and the division cannot be by zero.
            if (active != null && (d.activeTotal ?: 0) > 0) {
                val done = d.activeDone ?: 0; val total = d.activeTotal ?: 1
                // This uses integer division. For example, done 3 and total 8 give 3*100/8 = 37%,
                // while the bar below shows 0.375.
                Row { Text("${done} / ${total} serii", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant); Spacer(Modifier.weight(1f)); Text("${(done * 100 / total)}%", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.height(6.dp))
                LinearProgressIndicator(progress = { done.toFloat() / total.toFloat() }, modifier = Modifier.fillMaxWidth(), color = orange)
                Spacer(Modifier.height(6.dp))
            } else { Text("Următorul programat", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant); Spacer(Modifier.height(6.dp)) }
            Button(onClick = { onExecute(w.id) }, modifier = Modifier.fillMaxWidth().height(50.dp), colors = ButtonDefaults.buttonColors(containerColor = accent)) {
                Icon(Icons.Filled.PlayArrow, null); Spacer(Modifier.width(4.dp))
                Text(if (active != null) "CONTINUĂ ANTRENAMENTUL" else "ÎNCEPE ANTRENAMENTUL", fontWeight = FontWeight.Bold)
            }
        } else {
            Text(if (Auth.isSolo()) "Creează primul antrenament" else "Verifică cu antrenorul programul", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun StatsRow(d: DashboardData, onOpen: () -> Unit) {
    // The whole row is a single click target that calls onOpen. The separate cards do not have
    // their own handlers.
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp).clickable { onOpen() }, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // A null or zero delta shows no second line. A delta of -1.5 gives "−" plus
        // cleanNumber(1.5) plus " kg vs. luna trecută" with true, which is green. A positive delta
        // gets "+" and false, which is orange.
        StatCard(Modifier.weight(1f), Icons.Filled.Scale, d.weight?.let { Theme.cleanNumber(it) } ?: "—", "kg", "Greutate",
            d.weightDelta?.takeIf { it != 0.0 }?.let { (if (it < 0) "−" else "+") + Theme.cleanNumber(abs(it)) + " kg vs. luna trecută" to (it < 0) })
        // The line appears only when this month beats the last one. For example, 12 done against 9
        // gives "+3 vs. luna trecută" in green, while an equal or lower count shows nothing.
        StatCard(Modifier.weight(1f), Icons.Filled.BarChart, "${d.monthDone ?: 0}", null, "Luna aceasta",
            if ((d.monthDone ?: 0) - (d.monthPrev ?: 0) > 0) "+${(d.monthDone ?: 0) - (d.monthPrev ?: 0)} vs. luna trecută" to true else null)
        StatCard(Modifier.weight(1f), Icons.Filled.EmojiEvents, "${d.prCount ?: 0}", null, "Recorduri", null)
    }
}

@Composable
private fun StatCard(modifier: Modifier, icon: ImageVector, value: String, unit: String?, caption: String, delta: Pair<String, Boolean>?) {
    Column(modifier.cardStyle().padding(12.dp)) {
        Icon(icon, null, tint = accent)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text(value, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (unit != null) Text(" $unit", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(caption, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The Boolean half of the pair chooses the color: true is green, false is orange.
        if (delta != null) Text(delta.first, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = if (delta.second) Color(0xFF2E7D32) else orange)
    }
}

@Composable
private fun GoalCard(goal: JSONObject) {
    val title = goal.str("title") ?: "Obiectiv"
    val unit = goal.str("unit") ?: ""
    val start = goal.dblOr("start_value"); val current = goal.dblOr("current_value"); val target = goal.dblOr("target_value")
    var pct = 0.0
    // The formula also handles goals where the target is lower than the start. For example, start
    // 80, target 70 and current 76 give (76-80)/(70-80)*100 = 40. The result is clamped to 0..100.
    // If any value is missing, or target equals start, pct stays 0, which also avoids a division
    // by zero.
    if (start != null && target != null && target != start && current != null) pct = ((current - start) / (target - start) * 100).coerceIn(0.0, 100.0)
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).cardStyle().padding(16.dp)) {
        Text("OBIECTIV", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
        Spacer(Modifier.height(6.dp))
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // The Double values are printed with their default toString, not through cleanNumber, so
        // 76.0 shows as "76.0".
        Row { Text("${current ?: "—"} $unit", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant); Spacer(Modifier.weight(1f)); Text("${target ?: "—"} $unit", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Spacer(Modifier.height(6.dp))
        LinearProgressIndicator(progress = { (pct / 100.0).toFloat() }, modifier = Modifier.fillMaxWidth(), color = accent)
        Spacer(Modifier.height(6.dp))
        // The remaining amount is the absolute gap, so it is positive whichever way the goal runs.
        // In the example above, |70-76| gives 6. pct.toInt() truncates the percentage rather than
        // rounding it.
        Row { Text("${pct.toInt()}% progres", fontSize = 13.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); if (target != null && current != null) Text("${Theme.cleanNumber(abs(target - current))} $unit rămași", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun CoachNoteCard(note: String, at: String?) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).cardStyle().padding(14.dp)) {
        Text("Mesaj de la antrenor", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp)); Text(note, fontSize = 14.sp)
        // The timestamp is optional, so the relative-time line appears only when it is provided.
        if (at != null) Text(Fmt.timeAgo(at), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun WorkoutSections(d: DashboardData, onOpen: (Workout) -> Unit) {
    @Composable
    fun section(title: String, color: Color, list: List<Workout>) {
        // An empty list draws nothing at all: no title, no card and no trailing spacer.
        if (list.isEmpty()) return
        // The blue section title would be hard to read on a dark background
        val c = if (appDark() && color == Color(0xFF1976D2)) Color.White else color
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
            Text(title, color = c, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Column(Modifier.fillMaxWidth().cardStyle().padding(12.dp)) {
                // Each row is its own click target and hands the whole Workout to onOpen, not just
                // its id.
                list.forEach { w -> Column(Modifier.fillMaxWidth().clickable { onOpen(w) }.padding(vertical = 6.dp)) { WorkoutRow(w) } }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
    // Sections always appear in this fixed order, whatever order the server sends the lists in.
    section("În desfășurare", orange, d.inProgress)
    section("Astăzi", Color(0xFFF9A825), d.today)
    section("Programate", Color(0xFF1976D2), d.upcoming)
    section("Finalizate recent", Color(0xFF2E7D32), d.completed)
}
