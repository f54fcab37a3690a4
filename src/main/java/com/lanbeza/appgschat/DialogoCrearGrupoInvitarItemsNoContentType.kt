package com.lanbeza.appgschat

/**
 * Same as the plain variant: every member maps to null, so no content type is assigned.
 */
val dialogoCrearGrupoInvitarItemsNoContentType: (ParMiembro) -> Nothing? = { null }
