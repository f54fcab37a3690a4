/*
 * Turns a grid index into the key of the participant there.
 */
package com.lanbeza.appgschat

class GroupCallItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<GroupCallParticipant>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
