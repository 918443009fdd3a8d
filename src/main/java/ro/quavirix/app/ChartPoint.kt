/*
 * Pairs a date string with a numeric value for one plotted point.
 */
package ro.quavirix.app

data class ChartPoint(val date: String, val value: Double)
