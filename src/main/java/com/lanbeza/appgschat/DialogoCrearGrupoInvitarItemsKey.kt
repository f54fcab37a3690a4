package com.lanbeza.appgschat

/**
 * Clave de cada elemento de la lista, buscada por su índice.
 */
fun dialogoCrearGrupoInvitarItemsKey(
    key   : (ParMiembro) -> Any,
    items : List<ParMiembro>
): (Int) -> Any = { index -> key(items[index]) }
