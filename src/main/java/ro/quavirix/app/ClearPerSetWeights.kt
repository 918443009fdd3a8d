/*
 * Turns off per-set weight mode; the stored set weights are left unchanged.
 */
package ro.quavirix.app

internal object ClearPerSetWeights : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem): BuilderItem {
        return b.copy(weightProg = false)
    }
}
