/*
 * Maps a list index to the content type of the item at that position.
 */
package com.lanbeza.appgschat

class TipoContenidoItem(
    private val tipoItem: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        tipoItem(items.get(index))
}
