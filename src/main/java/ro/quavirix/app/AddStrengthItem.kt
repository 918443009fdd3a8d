/*
 * Appends one new builder item to the shared item list.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class AddStrengthItem(private val items: MutableState<List<BuilderItem>>, private val types: MutableState<List<ExerciseType>>) : () -> Unit {
    override fun invoke() {
        // Prefers STRENGTH, then the first type; an empty type list yields id 0.
        val strengthId = types.value.firstOrNull { it.code == "STRENGTH" }?.id ?: types.value.firstOrNull()?.id ?: 0
        items.value = items.value + BuilderItem(typeId = strengthId)
    }
}
