package com.lanbeza.appgschat

// Maps a list position to the key of the group stored there.
class ItemKeyFunction(
    private val key: (GroupEntity) -> Any,
    private val items: List<GroupEntity>
) : (Int) -> Any {
    /**
     * The index must lie within items; an out-of-range index throws. Keys should be unique across
     * items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
