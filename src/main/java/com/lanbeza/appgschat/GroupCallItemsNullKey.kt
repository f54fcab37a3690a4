package com.lanbeza.appgschat

/**
 * Lambda por defecto del parámetro `contentType` de `items()`:
 * devuelve siempre null.
 */
object GroupCallItemsNullKey : (Any?) -> Void? {
    /**
     * A null content type puts every cell in one shared reuse pool.
     */
    override fun invoke(p1: Any?): Void? = null
}
