package com.lanbeza.appgschat

// Devuelve la clave del elemento que ocupa la posición indicada.
class ClaveItem(
    private val clave: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        clave(items.get(index))
}
