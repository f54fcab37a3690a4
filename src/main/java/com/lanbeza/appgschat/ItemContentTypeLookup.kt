/*
 * Maps a list index to the content type of the item at that index.
 */
package com.lanbeza.appgschat

class ItemContentTypeLookup(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
