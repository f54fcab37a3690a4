/*
 * Turns a list position into the content type of the element stored there.
 */
package com.lanbeza.appgschat

class ListaChatsHumanosChatContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
