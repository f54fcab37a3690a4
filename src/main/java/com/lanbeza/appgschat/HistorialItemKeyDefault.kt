package com.lanbeza.appgschat

// Default per-item value: null for every item.
object HistorialItemKeyDefault : (Any?) -> Nothing? {
    /**
     * Returns null whatever the item, so no item gets a key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
