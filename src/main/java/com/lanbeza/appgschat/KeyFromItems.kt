/*
 * Maps a list index to the key function's result for that item; indices outside items throw.
 */
package com.lanbeza.appgschat

class KeyFromItems(
    val key: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
