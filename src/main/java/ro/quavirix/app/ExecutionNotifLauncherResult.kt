package ro.quavirix.app

/**
 * Holds no state, so one shared instance can serve every call.
 */
internal object ExecutionNotifLauncherResult : (Boolean) -> Unit {

    override fun invoke(granted: Boolean) {
        /* rezultatul cererii de permisiune pentru notificari nu este folosit */
    }
}
