/*
 * Turns backend status, muscle group, objective and gender codes into Romanian display labels,
 * picks a color per status, and formats numbers for display. The mappers are stateless lookups,
 * and unknown codes mostly fall through to the raw code.
 */
package ro.quavirix.app

import androidx.compose.ui.graphics.Color
import java.util.Locale
import kotlin.math.floor

object Theme {
    fun statusColor(s: String?) = when (s) {
        "COMPLETED" -> Color(0xFF2E7D32); "IN_PROGRESS" -> orange; "SCHEDULED" -> Color(0xFF1976D2); "CANCELLED" -> Color(0xFFC62828)
        else -> Color.Gray
    }
    fun statusLabel(s: String?) = when (s) {
        "DRAFT" -> "Ciornă"; "SCHEDULED" -> "Programat"; "IN_PROGRESS" -> "În desfășurare"
        "COMPLETED" -> "Finalizat"; "CANCELLED" -> "Anulat"; else -> s ?: ""
    }
    /**
     * Accepts both English and Romanian codes, so GLUTES and FESIERI both give Fesieri, and
     * CVADRICEPS shares the LEGS label.
     */
    fun muscleLabel(g: String?) = when (g) {
        "CHEST" -> "Piept"; "BACK" -> "Spate"; "LEGS" -> "Picioare"; "SHOULDERS" -> "Umeri"
        "ABS" -> "Abdomen"; "FULL_BODY" -> "Corp întreg"
        "CALVES" -> "Gambe"; "GLUTES" -> "Fesieri"
        "BICEPS" -> "Biceps"; "TRICEPS" -> "Triceps"
        "FESIERI" -> "Fesieri"; "GAMBE" -> "Gambe"; "TRAPEZ" -> "Trapez"; "ABDOMEN" -> "Abdomen"
        "FEMURALI" -> "Femurali"; "CVADRICEPS" -> "Picioare"; "ANTEBRATE" -> "Antebrațe"
        else -> g ?: ""
    }

    /**
     * Null shows as a dash here, while an unknown code is shown unchanged.
     */
    fun objectiveLabel(o: String?) = when (o) {
        "FAT_LOSS" -> "Slăbire"
        "MUSCLE_GAIN" -> "Masă musculară"
        "MAINTENANCE" -> "Menținere"
        "STRENGTH" -> "Forță"
        "GENERAL_FITNESS" -> "Fitness general"
        else -> o ?: "—"
    }

    data class Objective(val code: String, val label: String)

    // Menu order of the objective picker (ObjectiveMenuContent).
    val objectives = listOf("MUSCLE_GAIN", "FAT_LOSS", "MAINTENANCE", "STRENGTH", "GENERAL_FITNESS")
        .map { Objective(it, objectiveLabel(it)) }

    // Week keys in display order; the maps come already sorted newest first.
    fun <T> weekSections(weeks: Map<String, T>): List<String> = weeks.keys.toList()

    /**
     * Unlike the other label mappers, any unknown code also becomes a dash.
     */
    fun genderLabel(g: String?) = when (g) {
        "MALE" -> "Masculin"; "FEMALE" -> "Feminin"; "OTHER" -> "Altul"; else -> "—"
    }

    // Whole numbers without decimals, others with one decimal
    fun cleanNumber(d: Double): String {
        // Example: 72.0 prints as 72, but 72.04 prints as 72.0, because only exact integers drop
        // the decimal.
        return if (d == floor(d) && !d.isInfinite()) {
            d.toInt().toString()
        } else {
            // Locale.US keeps the dot separator whatever the device locale.
            String.format(Locale.US, "%.1f", d)
        }
    }
}
