package com.lanbeza.appgschat

/**
 * Always yields null, whatever item it gets, so no key or type is supplied.
 */
object ItemsKeyNull : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
