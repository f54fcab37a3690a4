package com.lanbeza.appgschat

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Gives the content type of the item at index; an out-of-range index throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
