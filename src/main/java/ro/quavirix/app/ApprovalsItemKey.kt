/*
 * Turns a list index into a key by applying key to that item.
 */
package ro.quavirix.app

private class ApprovalsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
