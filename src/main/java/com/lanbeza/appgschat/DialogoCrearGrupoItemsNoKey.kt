package com.lanbeza.appgschat

/**
 * Returning null for every member means the items get no explicit key.
 */
val dialogoCrearGrupoItemsNoKey: (ParMiembro) -> Nothing? = { null }
