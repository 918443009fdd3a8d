/*
 * One weight record; measuredAt, weight and bodyFat are nullable strings defaulting to null.
 */
package ro.quavirix.app

data class WeightMeasurement(
    val id: Int,
    val measuredAt: String? = null,
    val weight: String? = null,
    val bodyFat: String? = null
)
