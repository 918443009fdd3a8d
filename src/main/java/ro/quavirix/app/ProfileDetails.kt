/*
 * Shows a profile as labeled rows; the height, birth date and phone rows appear only when a stored
 * value is present.
 */
package ro.quavirix.app

import androidx.compose.runtime.Composable

/** Read-only details: identity rows + preference display. */
@Composable
internal fun ProfileDetails(p: Profile) {
    LabeledRow("Email", p.email ?: "—")
    // Height needs a positive parsed number, so a missing, unparsable or non-positive value skips
    // the row.
    p.map.str("height")?.toDoubleOrNull()?.takeIf { it > 0 }?.let { LabeledRow("Înălțime", "${Theme.cleanNumber(it)} cm") }
    LabeledRow("Gen", Theme.genderLabel(p.gender))
    LabeledRow("Obiectiv", Theme.objectiveLabel(p.objective))
    p.map.str("date_of_birth")?.takeIf { it.isNotEmpty() }?.let { LabeledRow("Data nașterii", Fmt.display(it)) }
    p.map.str("phone")?.takeIf { it.isNotEmpty() }?.let { LabeledRow("Telefon", it) }
    LabeledRow("Sunet pauză", if (p.audioRest) "Activat" else "Dezactivat")
}
