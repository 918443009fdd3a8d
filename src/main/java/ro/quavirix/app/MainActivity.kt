package ro.quavirix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, because Prefs getters fail until init has set the context.
        Prefs.init(this)              // initializeaza SharedPreferences + migrare URL
        setContent { FitnessApp() }
    }

    // Cauta o versiune noua la fiecare revenire in aplicatie
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        UpdateChecker.maybeCheck(this)
    }
}
