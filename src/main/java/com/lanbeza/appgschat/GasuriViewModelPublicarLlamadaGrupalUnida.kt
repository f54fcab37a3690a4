/*
 * Publishes a joined group call by storing the manager's EGL context, then a GroupCallState built
 * from the given call details.
 */
package com.lanbeza.appgschat

internal fun GasuriViewModel.publicarLlamadaGrupalUnida(
    gcm: GroupCallManager,
    callId: String,
    groupId: String,
    groupName: String,
    isVideo: Boolean
) {
    _groupCallEglContext.value = gcm.eglBase.eglBaseContext
    _groupCallState.value = GroupCallState(
        callId = callId,
        groupId = groupId,
        groupName = groupName,
        isVideo = isVideo,
        false,
        true
    )
}
