package ro.quavirix.app

/**
 * For example, 3 sets with setWeights [40] and weight 50 give 40, 50, 50.
 */
internal object FillSetWeights : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem): BuilderItem {
        // One weight per set, falling back to the item's general weight
        val w = (0 until b.setsCount).map { i -> b.setWeights.getOrNull(i) ?: b.weight }
        return b.copy(weightProg = true, setWeights = w)
    }
}
