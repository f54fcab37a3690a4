/*
 * Adapts a per-message content-type function to index-based lookup over the list.
 */
package com.lanbeza.appgschat

internal class ChatItemContentType(private val contentType: (ChatMessage) -> Any?, private val items: List<ChatMessage>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
