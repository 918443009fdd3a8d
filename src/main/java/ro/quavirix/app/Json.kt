/*
 * Read JSONObject fields in a type-tolerant way: numbers, numeric strings and booleans are
 * converted to the requested type, while missing or unconvertible values give null.
 */
package ro.quavirix.app

import org.json.JSONArray
import org.json.JSONObject

/** Helpers JSON tolerante la tipul valorilor (numere, string-uri, boolean). */
fun JSONObject.str(key: String): String? {
    val v = opt(key) ?: return null
    // true gives "1" and false gives "0"; nested objects or arrays give null.
    return when (v) { is String -> v; is Int, is Long, is Double -> v.toString(); is Boolean -> if (v) "1" else "0"; else -> null }
}

fun JSONObject.intOr(key: String): Int? {
    val v = opt(key) ?: return null
    // Strings are parsed as doubles and truncated, so "2.7" gives 2.
    return when (v) { is Int -> v; is Long -> v.toInt(); is Double -> v.toInt(); is String -> v.toDoubleOrNull()?.toInt(); is Boolean -> if (v) 1 else 0; else -> null }
}

fun JSONObject.dblOr(key: String): Double? {
    val v = opt(key) ?: return null
    return when (v) { is Double -> v; is Int -> v.toDouble(); is Long -> v.toDouble(); is String -> v.toDoubleOrNull(); else -> null }
}

/**
 * Missing or non-numeric values count as false, so "yes" gives false.
 */
fun JSONObject.boolFlag(key: String): Boolean = (intOr(key) ?: 0) != 0

/**
 * Elements that are not objects are skipped, so positions can shift against the source array.
 */
fun JSONArray.objs(): List<JSONObject> =
    (0 until length()).mapNotNull { optJSONObject(it) }
