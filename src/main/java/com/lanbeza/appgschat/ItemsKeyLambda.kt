/*
 * Turns a per-item key function into a lookup by index, so an index outside items throws.
 */
package com.lanbeza.appgschat

private class ItemsKeyLambda<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
