/*
 * Turns a per-item key function into a per-index one over items.
 */
package com.lanbeza.appgschat

class BusquedaContactosKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
