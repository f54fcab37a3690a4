/*
 * Turns an item-to-content-type function into an index lookup over items; out-of-range indices
 * throw.
 */
package com.lanbeza.appgschat

class ContentTypeFromItems(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
