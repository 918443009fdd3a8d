package ro.quavirix.app

// Sortare descrescatoare dupa cheia saptamanii.
class ActiveWeekKeyComparator : Comparator<String> {
    /**
     * Descending string order, not numeric: "9" sorts before "10".
     */
    override fun compare(a: String, b: String): Int = compareValues(b, a)
}
