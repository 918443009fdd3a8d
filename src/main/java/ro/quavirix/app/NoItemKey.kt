package ro.quavirix.app

/** Default content type of a lazy list item: none. */
private object NoItemKey : (Any) -> Any? { override fun invoke(item: Any): Any? = null }
