/*
 * Item transform that stores s as the tempo, cut to 20 characters.
 */
package ro.quavirix.app

internal class EditTempo(private val s: String) : (BuilderItem) -> BuilderItem {
    override fun invoke(b: BuilderItem) = b.copy(tempo = s.take(20))
}
