package com.lanbeza.appgschat

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Gives the key of the item at index; an out-of-range index throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
