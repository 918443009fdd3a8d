/*
 * Sorts week key strings in reverse natural order by swapping compareValues arguments.
 */
package ro.quavirix.app

class HistoryWeekKeyComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(b, a)
}
