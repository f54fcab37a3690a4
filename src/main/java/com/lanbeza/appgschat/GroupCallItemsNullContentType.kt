package com.lanbeza.appgschat

/**
 * Lambda por defecto del parámetro `contentType` de `items()`:
 * devuelve siempre null.
 */
object GroupCallItemsNullContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every cell in one shared reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
