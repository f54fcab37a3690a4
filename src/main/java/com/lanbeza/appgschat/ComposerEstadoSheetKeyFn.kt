/*
 * Turns an item key function into an index-based one; indices outside items throw.
 */
package com.lanbeza.appgschat

class ComposerEstadoSheetKeyFn(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
