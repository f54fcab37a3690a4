/*
 * Turns a list position into the key of the element stored there.
 */
package com.lanbeza.appgschat

class ListaChatsHumanosContactKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
