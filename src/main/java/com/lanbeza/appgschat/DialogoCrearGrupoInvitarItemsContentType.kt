package com.lanbeza.appgschat

/**
 * Tipo de contenido de cada elemento de la lista, buscado por su índice.
 */
fun dialogoCrearGrupoInvitarItemsContentType(
    contentType : (ParMiembro) -> Any?,
    items       : List<ParMiembro>
): (Int) -> Any? = { index -> contentType(items[index]) }
