package com.lanbeza.appgschat

// Default content type for list items: every item has none.
object ItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null means all items share one content type, so the list can reuse any item's
     * layout for any other.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
