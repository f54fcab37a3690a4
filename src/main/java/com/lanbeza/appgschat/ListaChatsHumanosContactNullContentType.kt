/*
 * Gives null as the content type for every item, whatever it holds.
 */
package com.lanbeza.appgschat

object ListaChatsHumanosContactNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
