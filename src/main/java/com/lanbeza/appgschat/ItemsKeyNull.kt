/*
 * A key function that ignores its item and always returns null.
 */
package com.lanbeza.appgschat

object ItemsKeyNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
