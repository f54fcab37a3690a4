/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.lanbeza.appgschat

private class ItemsContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
