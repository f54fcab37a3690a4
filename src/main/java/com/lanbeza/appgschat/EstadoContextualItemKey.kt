/*
 * Turns a per-item key function into an index lookup over items, returning key(items[index]).
 */
package com.lanbeza.appgschat

import kotlin.jvm.functions.Function1

internal class EstadoContextualItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
