/*
 * Accepts a JSON object and does nothing with it, adding no extra fields.
 */
package ro.quavirix.app

import org.json.JSONObject

internal object NoExtraCoachFields : (JSONObject) -> Unit {

    override fun invoke(json: JSONObject) {
        /* fara configurare suplimentara */
    }
}
