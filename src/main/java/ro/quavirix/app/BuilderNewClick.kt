package ro.quavirix.app

import androidx.navigation.NavHostController

/** Grilă nouă (editId=0) pentru profilul de client curent. */
internal class BuilderNewClick(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        // Without a client profile, clientId=0 is sent, as in BuilderEditClick.
        nav.navigate("builder?clientId=${Auth.clientProfileId ?: 0}&editId=0")
    }
}
