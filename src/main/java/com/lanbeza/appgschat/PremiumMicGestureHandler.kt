package com.lanbeza.appgschat

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Gestor de gestos para el botón de micrófono.
 * Usa awaitFirstDown/awaitPointerEvent vía awaitEachGesture para poder leer gestos de swipe.
 * - Swipe izquierda (más de 150dp): cancelar grabación
 * - Swipe arriba (dragOffsetY >= 80dp): bloquear/fijar la grabación (sin soltar)
 * - Soltar normal: detener y enviar
 */
internal class PremiumMicGestureHandler(
    private val audioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val grabadora: GasuriAudioGrabadora,
    private val audioPermGranted: MutableState<Boolean>,
    private val grabando: MutableState<Boolean>,
    private val dragOffsetY: MutableFloatState,
    private val grabandoBloqueado: MutableState<Boolean>,
    private val duracionSegundos: MutableIntState,
    private val onMensajeAudioListo: (path: String, duracionMs: Long) -> Unit
) : PointerInputEventHandler {

    /**
     * awaitEachGesture runs the block again after every gesture, waiting for all pointers to lift
     * first, so each press gets a fresh body with cancelado and bloqueado reset to false.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // with() makes gesture(), an extension on AwaitPointerEventScope, callable inside the
            // awaitEachGesture block, where that scope is the receiver.
            with(
                PremiumMicGestureBody(
                    audioPermLauncher = audioPermLauncher,
                    grabadora = grabadora,
                    audioPermGranted = audioPermGranted,
                    grabando = grabando,
                    dragOffsetY = dragOffsetY,
                    grabandoBloqueado = grabandoBloqueado,
                    duracionSegundos = duracionSegundos,
                    onMensajeAudioListo = onMensajeAudioListo
                )
            ) {
                gesture()
            }
        }
    }
}
