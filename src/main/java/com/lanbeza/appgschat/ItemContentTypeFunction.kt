package com.lanbeza.appgschat

// Maps a list position to the content type of the group stored there.
class ItemContentTypeFunction(
    private val contentType: (GroupEntity) -> Any?,
    private val items: List<GroupEntity>
) : (Int) -> Any? {
    /**
     * A null content type puts that group in the same reuse pool as every other null-typed item.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
