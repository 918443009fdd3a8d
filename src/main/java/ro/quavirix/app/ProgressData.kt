/*
 * Parses a progress JSON object into three chart series, personal records, weight entries and body
 * measurements. Any top-level array may be absent, and it is then read as empty. The three chart
 * series share a local helper that is given a different value key for each series.
 */
package ro.quavirix.app

import org.json.JSONArray
import org.json.JSONObject

data class ProgressData(
    // Chart series: list of {date, value}
    val chartWeights: List<ChartPoint>,
    val chartVolume: List<ChartPoint>,
    val chartFat: List<ChartPoint>,
    val prs: List<PersonalRecord>,
    val weights: List<WeightMeasurement>,
    val bodyMeasurements: List<BodyMeasurement>,
) {
    companion object {
        fun fromJson(o: JSONObject): ProgressData {
            // Reads the date from "d" and the value from the given key. An entry missing either
            // one is dropped rather than filled with a default, so a chart series can be shorter
            // than its source array.
            fun points(a: JSONArray?, key: String): List<ChartPoint> =
                (a ?: JSONArray()).objs().mapNotNull { p ->
                    val d = p.str("d") ?: return@mapNotNull null
                    val v = p.dblOr(key) ?: return@mapNotNull null
                    ChartPoint(d, v)
                }
            return ProgressData(
                chartWeights = points(o.optJSONArray("chart_weights"), "w"),
                chartVolume = points(o.optJSONArray("chart_volume"), "vol"),
                chartFat = points(o.optJSONArray("chart_fat"), "f"),
                prs = (o.optJSONArray("prs") ?: JSONArray()).objs().map { p ->
                    PersonalRecord(p.intOr("id") ?: 0, p.str("name"), p.dblOr("max_w"))
                },
                weights = (o.optJSONArray("weights") ?: JSONArray()).objs().map { p ->
                    WeightMeasurement(p.intOr("id") ?: 0, p.str("measured_at"), p.str("weight"), p.str("body_fat"))
                },
                bodyMeasurements = (o.optJSONArray("body_measurements") ?: JSONArray()).objs().map { p ->
                    BodyMeasurement(
                        p.intOr("id") ?: 0, p.str("measured_at"),
                        p.str("chest"), p.str("waist"), p.str("hips"),
                        p.str("left_arm"), p.str("right_arm"),
                        p.str("left_thigh"), p.str("right_thigh"), p.str("neck"),
                    )
                },
            )
        }
    }
}
