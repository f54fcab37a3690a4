/*
 * A key function that ignores its argument and always returns null.
 */
package com.lanbeza.appgschat

val ClaveNula: (Any) -> Any? = { null }
