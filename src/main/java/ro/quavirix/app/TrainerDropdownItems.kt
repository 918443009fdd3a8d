/*
 * Builds the trainer dropdown entries: first an item that clears the selection, then one item per
 * loaded trainer. Each item writes its choice into trainerId and closes the menu.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Clearing to null makes the submit action send trainer_id as 0. Each trainer is labelled with its
 * business name when present, otherwise with its full name.
 */
@Composable
internal fun ColumnScope.TrainerDropdownItems(
    trainerId: MutableState<Int?>,
    trainerMenu: MutableState<Boolean>,
    trainers: MutableState<List<PublicTrainer>>,
) {

    // OPȚIUNE: fără antrenor
    DropdownMenuItem(
        text = { Text("— Fără antrenor atribuit —") },
        onClick = {
            trainerId.value = null
            trainerMenu.value = false
        },
    )

    // Antrenorii disponibili
    trainers.value.forEach { t ->
        DropdownMenuItem(
            text = {
                Text(t.businessName ?: t.fullName)
            },
            onClick = {
                trainerId.value = t.id
                trainerMenu.value = false
            },
        )
    }
}
