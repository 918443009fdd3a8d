package ro.quavirix.app

internal class ItemsContentType : (Any?) -> Void? {
    /**
     * Every row gets the same null content type, so all rows count as one kind.
     */
    override fun invoke(p1: Any?): Void? = null
}
