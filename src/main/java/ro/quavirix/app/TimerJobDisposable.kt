package ro.quavirix.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class TimerJobDisposable(
    private val timerJob: MutableState<Job?>
) : DisposableEffectResult {
    /**
     * Cancels the current timer job when the disposable effect leaves composition, and does
     * nothing if no job is set.
     */
    override fun dispose() {
        timerJob.value?.cancel()
    }
}
