/*
 * A key function that ignores its argument and always returns null.
 */
package com.lanbeza.appgschat

private val ItemsDefaultKey: (Nothing?) -> Any? = { null }
