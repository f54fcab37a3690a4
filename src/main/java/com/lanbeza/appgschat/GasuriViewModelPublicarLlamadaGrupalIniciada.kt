/*
 * Publishes a started group call: exposes the manager's EGL context, then replaces the group call
 * state.
 */
package com.lanbeza.appgschat

internal suspend fun GasuriViewModel.publicarLlamadaGrupalIniciada(
    gcm: GroupCallManager,
    callId:    String,
    groupId:   String,
    nombreGrupo: String,
    isVideo:   Boolean
) {
    // Exponer el EGL context de la llamada grupal
    _groupCallEglContext.value = gcm.eglBase.eglBaseContext
    // Replaces any earlier state outright; the two true values fill the fifth and sixth
    // constructor parameters.
    _groupCallState.value = GroupCallState(
        callId,
        groupId,
        nombreGrupo,
        isVideo,
        true,
        true
    )
}
