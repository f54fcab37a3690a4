/*
 * Turns a per-item content-type function into an index lookup over items, returning
 * contentType(items[index]), which may be null.
 */
package com.lanbeza.appgschat

import kotlin.jvm.functions.Function1

internal class EstadoContextualItemType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
