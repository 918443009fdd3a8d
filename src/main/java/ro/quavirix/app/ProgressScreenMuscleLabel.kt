/*
 * Maps a muscle group string to its Theme label after trimming surrounding whitespace.
 */
package ro.quavirix.app

internal object ProgressScreenMuscleLabel : (String) -> CharSequence {
    override fun invoke(g: String): CharSequence = Theme.muscleLabel(g.trim())
}
