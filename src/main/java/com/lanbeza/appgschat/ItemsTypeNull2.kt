/*
 * A content-type function that ignores its item and always returns null.
 */
package com.lanbeza.appgschat

object ItemsTypeNull2 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
