/*
 * Turns a list position into the key of its element.
 */
package com.lanbeza.appgschat

class SeccionGasuriKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
