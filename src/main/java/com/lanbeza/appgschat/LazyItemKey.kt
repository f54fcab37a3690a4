/*
 * Turns a list index into the key the key function gives for that item.
 */
package com.lanbeza.appgschat

import kotlin.jvm.functions.Function1

class LazyItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any { return key.invoke(items[index]) }
}
