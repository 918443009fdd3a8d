package ro.quavirix.app

// Sets the reps of set si to the digits of s (at most 3), keeping the other sets
internal class ReplaceSetRepDigits(private val si: Int, private val s: String) : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem): BuilderItem {
        val n = b.setsCount
        // Example: s "1a234" stores "123". The list is resized to setsCount, and missing sets
        // become empty.
        val newList = List(n) { i ->
            if (i == si) s.filter { it.isDigit() }.take(3)
            else b.setReps.getOrElse(i) { "" }
        }
        return b.copy(setReps = newList)
    }
}
