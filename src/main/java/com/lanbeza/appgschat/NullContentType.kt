/*
 * Content-type function that ignores its item and always returns null.
 */
package com.lanbeza.appgschat

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
