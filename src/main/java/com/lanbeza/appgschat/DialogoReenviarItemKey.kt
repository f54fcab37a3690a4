/*
 * Maps a list index to the key of items[index] via key.
 */
package com.lanbeza.appgschat

class DialogoReenviarItemKey(
    private val key: (item: ItemChatHub) -> Any,
    private val items: List<ItemChatHub>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
