/*
 * Turns one press on the microphone button into a recording action by reading raw pointer events
 * for the first finger down. Without audio permission it only requests it and waits for release;
 * otherwise it starts recording and follows the finger until release, a leftward drag or an upward
 * drag. It then cancels, locks, or stops and delivers the file, writing shared Compose state that
 * the button's UI reads.
 */
package com.lanbeza.appgschat

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp

/**
 * Cuerpo del gesto de grabación del botón de micrófono.
 * - Sin permiso de audio: se solicita y se espera a que se suelte el dedo
 * - Swipe izquierda (más de 150dp): cancelar grabación
 * - Swipe arriba (dragOffsetY >= 80dp): bloquear/fijar la grabación (sin soltar)
 * - Soltar normal: detener y enviar
 */
internal class PremiumMicGestureBody(
    private val audioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val grabadora: GasuriAudioGrabadora,
    private val audioPermGranted: MutableState<Boolean>,
    private val grabando: MutableState<Boolean>,
    private val dragOffsetY: MutableFloatState,
    private val grabandoBloqueado: MutableState<Boolean>,
    private val duracionSegundos: MutableIntState,
    private val onMensajeAudioListo: (path: String, duracionMs: Long) -> Unit
) {

    suspend fun AwaitPointerEventScope.gesture() {
        // requireUnconsumed = false lets the press start a gesture even if another handler already
        // consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        val startX = down.position.x
        val startY = down.position.y

        // The request's result is not awaited here, so after granting the user must press again to
        // record.
        if (!audioPermGranted.value) {
            audioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
            // Esperar a que se suelte el dedo
            do {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id }
            } while (change != null && change.pressed)
            return
        }

        // A null result from iniciarGrabacion ends the gesture before any shared state is changed.
        grabadora.iniciarGrabacion() ?: return
        grabando.value = true
        var cancelado = false
        var bloqueado = false

        do {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id }
            if (change == null || !change.pressed) break

            // Both deltas grow positive as the finger moves left and up from where it touched
            // down.
            val deltaX = startX - change.position.x
            val deltaY = startY - change.position.y
            // Stored in dp and clamped at zero, so the 80f check below is in dp: at density 2.75,
            // 220 px upward gives 80 dp and locks.
            dragOffsetY.floatValue = (deltaY / density).coerceAtLeast(0f)

            if (deltaX > 150.dp.toPx()) {
                cancelado = true
                break
            }
            if (dragOffsetY.floatValue >= 80f) {
                bloqueado = true
                break
            }
        } while (true)

        when {
            cancelado -> {
                grabadora.cancelarGrabacion()
                grabando.value = false
                dragOffsetY.floatValue = 0f
            }
            // Locking leaves grabando true and the recorder running, since nothing on this path
            // stops it.
            bloqueado -> {
                grabandoBloqueado.value = true
                dragOffsetY.floatValue = 0f
            }
            grabando.value -> {
                val archivo = grabadora.detenerGrabacion()
                // Duration comes from the whole-second counter, so 7 seconds becomes 7000 ms.
                val durMs = duracionSegundos.intValue * 1000L
                grabando.value = false
                dragOffsetY.floatValue = 0f
                if (archivo != null) {
                    onMensajeAudioListo(archivo.absolutePath, durMs)
                }
            }
        }
    }
}
