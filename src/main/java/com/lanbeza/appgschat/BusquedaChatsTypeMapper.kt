/*
 * Turns a per-item contentType function into a per-index one over items.
 */
package com.lanbeza.appgschat

class BusquedaChatsTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
