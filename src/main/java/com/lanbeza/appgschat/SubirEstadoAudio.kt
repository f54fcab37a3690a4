/*
 * Uploads a recorded audio file as an audio status through the view model, labelled with its
 * length in seconds.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import java.io.File

fun GasuriViewModel.subirEstadoAudio(
    file: File,
    segundosGrabacion: MutableState<Int>,
    privacidadPublicacion: MutableState<String>,
    contactosExcluidos: MutableState<Set<String>>
) {
    // A 42-second recording gets the description "🎙️ Audio · 42s", and the set of excluded
    // contacts is passed on as a list.
    this.uploadEstado(
        description = "🎙️ Audio · ${segundosGrabacion.value}s",
        tipo = EstadoType.AUDIO,
        localPath = file.absolutePath,
        privacidad = privacidadPublicacion.value,
        contactosExcluidos = contactosExcluidos.value.toList()
    )
}
