/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.lanbeza.appgschat

import kotlin.jvm.functions.Function1

internal object EstadoContextualNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
