/*
 * A suspend callable that loads progress data into the data and error states and ignores the scope
 * it is passed.
 */
package ro.quavirix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// La deschidere se încarcă datele de progres.
class ProgressInitialLoad(
    private val data: MutableState<ProgressData?>,
    private val error: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadProgress(data, error)
    }
}
