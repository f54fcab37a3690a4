/*
 * Maps a list index to the key computed for the item there.
 */
package com.lanbeza.appgschat

class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
