/*
 * Renders a save button that turns the builder's Compose state into a JSON workout payload and
 * posts it as a create or an update. A click launches a coroutine that sets saving and builds one
 * exercise object per item that has an exercise. It then adds client, title, notes, date and an
 * optional time, and calls Api.post. After the post returns, the button pops the back stack.
 * Exceptions land in error and clear saving.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the shared states by reference, so writes from the click handler appear in whichever
 * screen owns them.
 */
class BuilderTopBarActions(
    private val saving: MutableState<Boolean>,
    private val pickedClient: MutableState<Int?>,
    private val items: MutableState<List<BuilderItem>>,
    private val scope: CoroutineScope,
    private val editId: Int?,
    private val nav: NavHostController,
    private val error: MutableState<String?>,
    private val title: MutableState<String>,
    private val notes: MutableState<String>,
    private val date: MutableState<String>,
    private val useTime: MutableState<Boolean>,
    private val time: MutableState<String>
) {

    @Composable
    operator fun RowScope.invoke() {
        TextButton(
            onClick = {
                scope.launch {
                    // Set before any work so the button disables and shows the ellipsis, blocking
                    // a second save while the post runs.
                    saving.value = true
                    error.value = null
                    try {
                        val exArr = JSONArray()
                        // Items without an exercise are skipped, so the !! on exercise below only
                        // ever sees non-null values.
                        val validItems = items.value.filter { it.exercise != null }
                        validItems.forEach { item ->
                            val sets = item.setsCount
                            val o = JSONObject().put("exercise_id", item.exercise!!.id)
                                .put("exercise_type_id", item.typeId)
                                .put("sets", sets)
                            // values - per-col takes precedence over scalar
                            if (item.weightProg) {
                                // Commas are turned into dots first, so "82,5" parses as 82.5;
                                // unparsable per-set entries become JSON null rather than being
                                // dropped.
                                val wa = numArr(sets, item.weight, item.setWeights) { it.replace(',', '.').toDoubleOrNull() }
                                // only send set_weights when not all-null
                                if (wa.length() > 0 && (0 until wa.length()).any { !wa.isNull(it) }) {
                                    o.put("set_weights", wa)
                                    // target_weight = last non-null value
                                    for (i in wa.length() - 1 downTo 0) { if (!wa.isNull(i)) { o.put("target_weight", wa.getDouble(i)); break } }
                                }
                            }
                            else { item.weight.replace(',', '.').toDoubleOrNull()?.let { o.put("target_weight", it) } }
                            // With repsProg, per-set reps replace the scalar; sets=2 and
                            // setReps=["10","x"] give set_reps [10, null] and target_reps 10.
                            if (item.repsProg) {
                                val ra = numArr(sets, item.reps, item.setReps) { it.toIntOrNull() }
                                if (ra.length() > 0 && (0 until ra.length()).any { !ra.isNull(it) }) {
                                    o.put("set_reps", ra)
                                    // target_reps = last non-null value
                                    for (i in ra.length() - 1 downTo 0) { if (!ra.isNull(i)) { o.put("target_reps", ra.getInt(i)); break } }
                                }
                            }
                            else { item.reps.toIntOrNull()?.let { o.put("target_reps", it) } }
                            // Optional numeric fields are added only when their text parses; blank
                            // or invalid text omits the key instead of sending zero.
                            item.duration.toIntOrNull()?.let { o.put("duration_seconds", it) }
                            item.distance.replace(',', '.').toDoubleOrNull()?.let { o.put("distance_meters", it) }
                            item.rest.toIntOrNull()?.let { o.put("rest_seconds", it) }
                            if (item.tempo.isNotBlank()) o.put("tempo", item.tempo.trim())
                            exArr.put(o)
                        }
                        val client = pickedClient.value
                        // A missing client would be sent as 0, but the enabled check keeps the
                        // button off until a client is picked.
                        val p = JSONObject().put("client_id", client ?: 0)
                            .put("title", title.value).put("notes", notes.value)
                            .put("workout_date", date.value).put("status", "SCHEDULED")
                            .put("exercises", exArr)
                        // take(5) keeps only the first five characters, e.g. "07:30" from
                        // "07:30:00"; text shorter than four characters sends no workout_time.
                        if (useTime.value && time.value.length >= 4) p.put("workout_time", time.value.take(5))
                        // A null, zero or negative editId counts as a new workout: no id field,
                        // and the create endpoint is called.
                        val isEdit = editId != null && editId > 0
                        if (isEdit) p.put("id", editId)
                        Api.post(if (isEdit) "workout_update" else "workout_create", p)
                    } catch (e: Exception) { error.value = e.message; saving.value = false; return@launch }
                    // A navigation failure is reported, but saving is still cleared on the next
                    // line.
                    try { nav.popBackStack() } catch (e: Exception) { error.value = e.message }
                    saving.value = false
                }
            },
            enabled = !saving.value && pickedClient.value != null && items.value.any { it.exercise != null }
        ) { Text(if (saving.value) "…" else "Salvează") }
    }

    /**
     * Returns exactly `sets` entries, with JSON null where text won't convert, so indexes match
     * set numbers. With sets=3, per=["80"] and fallback "70", the result is [80.0, 70.0, 70.0].
     */
    private fun numArr(sets: Int, fallback: String, per: List<String>, conv: (String) -> Any?): JSONArray {
        val arr = JSONArray()
        (0 until sets).map { per.getOrNull(it) ?: fallback }
            .forEach { arr.put(conv(it.trim()) ?: JSONObject.NULL) }
        return arr
    }
}
