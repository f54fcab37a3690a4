package com.lanbeza.appgschat

// Tipo de contenido por defecto de los items: siempre null.
object ItemDefaultKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
