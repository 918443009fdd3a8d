package ro.quavirix.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Modul temei aplicației, salvat și în preferințe la fiecare schimbare. */
object AppTheme {
    private var _mode by mutableStateOf("auto")

    var mode: String
        get() = _mode
        set(value) {
            _mode = value
            Prefs.themeMode = value
        }
}
