package com.lanbeza.appgschat

/** Ordena mensajes por timestamp ascendente. */
class ChatMessageTimestampComparator : Comparator<ChatMessage> {
    /**
     * Equal timestamps return 0, so a stable sort keeps their existing order.
     */
    override fun compare(a: ChatMessage, b: ChatMessage) = a.timestamp.compareTo(b.timestamp)
}
