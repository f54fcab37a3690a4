/*
 * Maps a list index to the key function's result for that item.
 */
package com.lanbeza.appgschat

class HistorialItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return key(items[it])
    }
}
