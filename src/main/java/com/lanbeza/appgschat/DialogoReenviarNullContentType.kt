package com.lanbeza.appgschat

// Content type of every row in the forward list: always null.
object DialogoReenviarNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
