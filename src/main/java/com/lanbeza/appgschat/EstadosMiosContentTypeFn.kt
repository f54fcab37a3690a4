/*
 * Turns an item content-type function into an index-based one over a fixed list.
 */
package com.lanbeza.appgschat

class EstadosMiosContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
