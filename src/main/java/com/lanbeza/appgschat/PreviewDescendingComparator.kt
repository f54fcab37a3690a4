/*
 * Sorts hub items newest first by preview timestamp, and an item without a preview counts as
 * timestamp 0.
 */
package com.lanbeza.appgschat

class PreviewDescendingComparator(private val previews: Map<String, ChatPreview>) : Comparator<ItemChatHub> {
    override fun compare(a: ItemChatHub, b: ItemChatHub): Int = b.let {
        previews[it.id]?.timestamp ?: 0L }
        .compareTo(a.let { previews[it.id]?.timestamp ?: 0L })
}
