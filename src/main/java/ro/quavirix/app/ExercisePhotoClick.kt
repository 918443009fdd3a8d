/*
 * Click handler that puts the URL Api.imageUrl builds from the exercise's imageUrl into photoUrl.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState

internal class ExercisePhotoClick(private val ex: SessionExercise, private val photoUrl: MutableState<String?>) : () -> Unit { override fun invoke() { photoUrl.value = Api.imageUrl(ex.imageUrl) } }
