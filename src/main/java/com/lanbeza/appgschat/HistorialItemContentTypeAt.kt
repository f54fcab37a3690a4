/*
 * Adapts a per-item contentType function to index lookup over items; bad indices throw.
 */
package com.lanbeza.appgschat

class HistorialItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
