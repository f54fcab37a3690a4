/*
 * Content type function that returns null for every item.
 */
package com.lanbeza.appgschat

import kotlin.jvm.functions.Function1

object NoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? { return null }
}
