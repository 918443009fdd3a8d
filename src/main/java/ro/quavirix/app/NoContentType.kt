/*
 * Content-type function that ignores its item and always returns null.
 */
package ro.quavirix.app

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
