package com.lanbeza.appgschat

/**
 * Every item reports the same null content type.
 */
object NullContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
