/*
 * Maps a list index to the key of its message.
 */
package com.lanbeza.appgschat

internal class ChatItemKey(private val key: (ChatMessage) -> Any, private val items: List<ChatMessage>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
