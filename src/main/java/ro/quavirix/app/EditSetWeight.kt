package ro.quavirix.app

internal class EditSetWeight(private val si: Int, private val s: String) : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem): BuilderItem {
        // Edited set keeps only digits and decimal separators, at most 6 characters
        val w = (0 until b.setsCount).map { i -> if (i == si) s.filter { it.isDigit() || it == '.' || it == ',' }.take(6) else b.setWeights.getOrElse(i) { "" } }
        return b.copy(setWeights = w)
    }
}
