package ro.quavirix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
fun ProgressScreen(nav: NavHostController) {
}

internal fun tabLabelFirst() = "Grafice"
internal fun tabLabelSecond() = "Măsurători"
internal fun tabLabelThird() = "Calendar"

/** Încarcă datele de progres (my_progress); la eșec păstrează datele vechi și arată eroarea. */
internal suspend fun loadProgress(data: MutableState<ProgressData?>, error: MutableState<String?>) {
    try {
        data.value = ProgressData.fromJson(Api.get("my_progress"))
        error.value = null
    } catch (e: Exception) {
        error.value = e.message
    }
}
