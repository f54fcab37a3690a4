package com.lanbeza.appgschat

// Default per-item value for the forward list: always null.
object DialogoReenviarDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
