/*
 * Gives every message a null content type, whatever the message holds.
 */
package com.lanbeza.appgschat

internal object ChatItemNullContentType : (ChatMessage) -> Any? {
    override fun invoke(item: ChatMessage) = null
}
