package ro.quavirix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
fun BuilderScreen(nav: NavHostController, clientId: Int?, editId: Int?) {
}

/** Înlocuiește rândul idx cu f(rând); celelalte rămân neschimbate. */
internal fun updateItem(items: MutableState<List<BuilderItem>>, idx: Int, f: (BuilderItem) -> BuilderItem) {
    items.value = items.value.mapIndexed { i, b -> if (i == idx) f(b) else b }
}
internal fun builderScreenUpdateItem(items: MutableState<List<BuilderItem>>, idx: Int, f: (BuilderItem) -> BuilderItem) = updateItem(items, idx, f)
