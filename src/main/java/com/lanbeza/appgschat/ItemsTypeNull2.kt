package com.lanbeza.appgschat

/**
 * Always yields null, so every item gets no content type.
 */
object ItemsTypeNull2 : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
