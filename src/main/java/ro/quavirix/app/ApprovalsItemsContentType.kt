/*
 * Gives every item the same null content type, whatever the item is.
 */
package ro.quavirix.app

internal class ApprovalsItemsContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
