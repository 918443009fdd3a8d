package ro.quavirix.app

// Turns on per-set repetitions, filling missing sets with the item's default reps
internal object ExpandSetReps : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem): BuilderItem {
        val n = b.setsCount
        // Example: setsCount 4, setReps ["8","10"], reps "12" gives ["8","10","12","12"]. Extra
        // entries are dropped.
        return b.copy(repsProg = true, setReps = List(n) { i ->
            b.setReps.getOrNull(i) ?: b.reps
        })
    }
}
