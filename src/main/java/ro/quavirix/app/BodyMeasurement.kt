/*
 * Holds one set of body measurements under an integer id; every other field is optional and kept
 * as unparsed text.
 */
package ro.quavirix.app

data class BodyMeasurement(
    val id: Int,
    val measuredAt: String? = null,
    val chest: String? = null, val waist: String? = null, val hips: String? = null,
    val leftArm: String? = null, val rightArm: String? = null,
    val leftThigh: String? = null, val rightThigh: String? = null, val neck: String? = null,
)
