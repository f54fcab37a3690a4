/*
 * Clears the group call state and its EGL context by setting both to null.
 */
package com.lanbeza.appgschat

internal fun GasuriViewModel.limpiarEstadoLlamadaGrupal() {
    _groupCallState.value = null
    _groupCallEglContext.value = null
}
