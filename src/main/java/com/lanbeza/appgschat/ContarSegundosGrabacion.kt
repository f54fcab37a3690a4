package com.lanbeza.appgschat

/**
 * Counts whole seconds while recording, stopping at 120 or as soon as recording ends.
 */
suspend fun contarSegundosGrabacion(
    grabandoAudio: androidx.compose.runtime.MutableState<Boolean>,
    segundosGrabacion: androidx.compose.runtime.MutableState<Int>
) {
    // Suma un segundo por cada segundo de grabación, hasta un máximo de 120
    while (grabandoAudio.value && segundosGrabacion.value < GasuriAudioGrabadora.LIMITE_SEGUNDOS) {
        kotlinx.coroutines.delay(1000)
        // Rechecked after the delay so a stop during the wait does not add one more second.
        if (grabandoAudio.value) {
            segundosGrabacion.value = segundosGrabacion.value + 1
        }
    }
}
