package com.lanbeza.appgschat

/**
 * Same as the plain variant: every member maps to null, so no key is assigned.
 */
val dialogoCrearGrupoAltItemsNoKey: (ParMiembro) -> Nothing? = { null }
