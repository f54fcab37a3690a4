package com.lanbeza.appgschat

/**
 * Returning null for every member means the items get no content type.
 */
val dialogoCrearGrupoItemsNoContentType: (ParMiembro) -> Nothing? = { null }
