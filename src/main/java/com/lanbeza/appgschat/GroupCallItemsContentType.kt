/*
 * Turns a grid index into the content type of the participant at that index.
 */
package com.lanbeza.appgschat

class GroupCallItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<GroupCallParticipant>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
