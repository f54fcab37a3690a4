/*
 * Turns a list position into the content type of its element.
 */
package com.lanbeza.appgschat

class SeccionGasuriContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
