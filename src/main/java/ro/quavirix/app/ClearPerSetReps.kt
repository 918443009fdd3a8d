package ro.quavirix.app

// Turns off per-set repetitions for the item
internal object ClearPerSetReps : (BuilderItem) -> BuilderItem {
    /**
     * setReps is kept, so turning per-set reps back on restores earlier values.
     */
    override fun invoke(b: BuilderItem) = b.copy(
        repsProg = false
    )
}
