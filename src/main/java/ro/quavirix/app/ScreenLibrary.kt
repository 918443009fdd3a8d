/*
 * Shows the exercise catalogue from exercises_list. A search box and a muscle-group chip row
 * filter it, the results appear under one header per muscle, and tapping an exercise opens a
 * full-screen viewer. LibraryScreen loads on entry and again from retry. On every recomposition it
 * rebuilds the chip list, the filtered list and the groups from the loaded exercises. Opening an
 * exercise sets shown and asks PhotoLoad to fill photoUrl; closing resets both. LibraryRow draws
 * each list entry.
 */
package ro.quavirix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

/** Biblioteca de exerciții: căutare, filtru pe grupa musculară, poză pe tot ecranul cu instrucțiunile. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(nav: NavHostController) {
    // The list starts empty with loading true, so the spinner shows before the first fetch ends.
    val exercises = remember { mutableStateOf<List<LibraryExercise>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val search = remember { mutableStateOf("") }
    val muscleFilter = remember { mutableStateOf<String?>(null) }
    val photoUrl = remember { mutableStateOf<String?>(null) }
    val shown = remember { mutableStateOf<LibraryExercise?>(null) }
    val scope = rememberCoroutineScope()
    // loading is set true before the fetch and false after it, whether or not it failed. On
    // failure the previous list stays and error is set; on success error is cleared.
    suspend fun load() {
        loading.value = true
        try { exercises.value = loadLibrary(); error.value = null } catch (e: Exception) { error.value = e.message }
        loading.value = false
    }
    LaunchedEffect(Unit) { load() }
    // Chips come from the whole loaded list, not the filtered one, so every muscle stays
    // selectable while searching. Exercises without a muscle group get no chip.
    val muscles = exercises.value.mapNotNull { it.muscleGroup }.distinct().sorted()
    // Both filters apply together: the chosen muscle, and the name containing the query.
    val filtered = exercises.value.filter { e ->
        (muscleFilter.value == null || e.muscleGroup == muscleFilter.value) &&
            (search.value.isBlank() || e.displayName.contains(search.value, ignoreCase = true))
    }
    // Exercises without a group collect under "ALTELE". toSortedMap orders the headers by the
    // keys' natural String order.
    val grouped = filtered.groupBy { it.muscleGroup ?: "ALTELE" }.toSortedMap()
    Scaffold(topBar = { TopAppBar(title = { Text("Exerciții", fontWeight = FontWeight.Bold) }) }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 14.dp)) {
            OutlinedTextField(
                value = search.value,
                onValueChange = SearchChange(search),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Caută exerciții") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true
            )
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(selected = muscleFilter.value == null, onClick = ClearMuscleFilter(muscleFilter), label = { Text("Toate") })
                muscles.forEach { m ->
                    FilterChip(selected = muscleFilter.value == m, onClick = SelectMuscleFilter(m, muscleFilter), label = { Text(Theme.muscleLabel(m)) })
                }
            }
            when {
                // Loading is checked before the error, so a retry shows the spinner until it ends.
                loading.value -> LoadingBox()
                error.value != null -> EmptyState(Icons.Filled.Refresh, "Eroare", error.value, "Încearcă din nou") { scope.launch { load() } }
                // An empty group map covers both an empty catalogue and filters that match
                // nothing.
                grouped.isEmpty() -> EmptyState(Icons.Filled.Search, "Niciun exercițiu", null)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
                    // Each group adds a header item keyed by its muscle name, then its exercises
                    // keyed by LibraryExerciseId.
                    grouped.forEach { (muscle, list) ->
                        item(key = "header_$muscle") { MuscleGroupHeader(muscle) }
                        // A tap sets shown, which opens the viewer below, and runs PhotoLoad for
                        // the row's image into photoUrl.
                        items(list, key = LibraryExerciseId) { ex ->
                            LibraryRow(ex) { shown.value = ex; PhotoLoad(ex.imageUrl, photoUrl)() }
                        }
                    }
                }
            }
        }
    }
    // The viewer is open whenever shown is set. The image appears only once photoUrl is non-null,
    // while the name and instructions show at once.
    shown.value?.let { ex ->
        val close = { PhotoUrlReset(photoUrl)(); shown.value = null }
        // The back gesture and any tap both run close, which resets photoUrl through PhotoUrlReset
        // and clears shown.
        Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // A tap anywhere closes the viewer.
            Column(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = close).padding(20.dp)) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    photoUrl.value?.let { AsyncImage(model = it, contentDescription = ex.displayName, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize()) }
                }
                Text(ex.displayName, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                ex.instructions?.takeIf { it.isNotBlank() }?.let { Spacer(Modifier.height(6.dp)); Text(it, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp) }
                Text("Tap pentru închidere", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp,
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 16.dp))
            }
        }
    }
}

/** exercises_list, mapped as the free workout's catalogue. */
internal suspend fun loadLibrary(): List<LibraryExercise> = Api.getArrayRaw("exercises_list").objs().map {
    // A missing id becomes 0; the other fields stay nullable strings.
    LibraryExercise(it.intOr("id") ?: 0, it.str("name"), it.str("muscle_group"), it.str("instructions"), it.str("image_url"))
}

/**
 * One catalogue row: the thumbnail, the name, and at most two lines of instructions ending in an
 * ellipsis. The whole padded card responds to taps.
 */
@Composable
private fun LibraryRow(ex: LibraryExercise, onOpen: () -> Unit) {
    Row(
        Modifier.padding(vertical = 4.dp).fillMaxWidth().cardStyle().clickable(onClick = onOpen).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Crop fills the fixed 46dp square by cutting the image edges instead of leaving empty
        // bands.
        AsyncImage(
            model = Api.imageUrl(ex.imageUrl),
            contentDescription = null,
            modifier = Modifier.size(46.dp).background(Accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(10.dp))
        Column {
            Text(ex.displayName, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            ex.instructions?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
