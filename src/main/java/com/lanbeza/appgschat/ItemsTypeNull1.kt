/*
 * A content-type function that ignores its item and always returns null.
 */
package com.lanbeza.appgschat

object ItemsTypeNull1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
