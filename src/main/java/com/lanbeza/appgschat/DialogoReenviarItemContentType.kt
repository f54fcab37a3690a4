/*
 * Maps a list index to the content type of items[index] via contentType.
 */
package com.lanbeza.appgschat

class DialogoReenviarItemContentType(
    private val contentType: (item: ItemChatHub) -> Any?,
    private val items: List<ItemChatHub>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
