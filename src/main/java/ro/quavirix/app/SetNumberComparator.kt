/*
 * Orders set results by ascending set number, with null counted as 0.
 */
package ro.quavirix.app

internal class SetNumberComparator : Comparator<SetResult> {
    override fun compare(a: SetResult, b: SetResult): Int =
        compareValues(a.setNumber ?: 0, b.setNumber ?: 0)
}
