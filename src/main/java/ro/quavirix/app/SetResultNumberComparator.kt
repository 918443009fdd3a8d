/*
 * Orders set results by ascending set number, counting a null number as 0.
 */
package ro.quavirix.app

class SetResultNumberComparator : Comparator<SetResult> {
    override fun compare(first: SetResult, second: SetResult): Int {
        return compareValues(first.setNumber ?: 0, second.setNumber ?: 0)
    }
}
