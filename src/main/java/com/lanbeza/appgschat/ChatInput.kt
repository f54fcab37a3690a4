/*
 * Draws the chat composer row and the attachment tray. PremiumInputBar switches among three
 * layouts: a text field with a send button, a held-mic recording strip with a live waveform, and a
 * locked recording strip with cancel and send. The two flags grabando and grabandoBloqueado pick
 * the layout, and the mic's pointer handler moves between them. A held or locked recording ends by
 * release, cancel, send, leaving the screen or the timed auto-stop; every ending that yields a
 * file passes its path and the counted seconds times 1000 to onMensajeAudioListo. MenuAdjuntos
 * lays out six ItemAdjunto tiles in rows of three and pairs each tile with a callback by position.
 */
package com.lanbeza.appgschat

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.sin

// --- COMPONENTE: INPUT BAR PREMIUM ---
@Composable
fun PremiumInputBar(
    texto: String,
    onTextoCambiado: (String) -> Unit,
    alEnviar: () -> Unit,
    abrirAdjuntos: () -> Unit,
    activo: Boolean,
    modoGasuri: Boolean,
    theme: AppThemeColors,
    onMensajeAudioListo: (rutaAbsoluta: String, duracionMs: Long) -> Unit = { _, _ -> }
) {
    // Captured once and used by the recorder, the permission check and the Toast.
    val context = LocalContext.current
    // remember keeps one recorder instance across recompositions, so stop and cancel reach the
    // same recording that start began.
    val grabadora = remember { GasuriAudioGrabadora(context) }
    // True only while the mic is held and recording. The pointer handler sets it on a successful
    // start and clears it on release, on lock or on a left-swipe cancel.
    val grabando = remember { mutableStateOf(false) }
    // Set by an upward swipe, which clears grabando in the same step. While it is true, the whole
    // bar is replaced by the locked strip. Every shown path that clears one flag after locking
    // clears both.
    val grabandoBloqueado = remember { mutableStateOf(false) }
    // Counted by the effect below in whole seconds, not read from the audio. A release after 3.7 s
    // reports 3 seconds, which is 3000 ms.
    val duracionSegundos = remember { mutableIntStateOf(0) }
    // Leaving the screen mid-recording, held or locked, drops that recording and frees the mic.
    DisposableEffect(grabadora) { onDispose { if (grabando.value || grabandoBloqueado.value) grabadora.cancelarGrabacion() } }

    // ── Posición vertical del deslizamiento para bloquear ──
    val desplazamiento = remember { mutableFloatStateOf(0f) }

    // Read only on first composition. Later values come from the launcher result, and the mic's
    // pointerInput is keyed on this value, so its handler restarts with the new permission.
    var permisoConcedido by remember {
        mutableStateOf(
            context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED
        )
    }
    // Launched by a mic press without permission. That press starts no recording, so the user must
    // press again after granting.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { otorgado ->
        permisoConcedido = otorgado
        if (!otorgado) Toast.makeText(context, "Permiso de micrófono requerido", Toast.LENGTH_SHORT).show()
    }

    // This effect is keyed on recording, held or locked. It restarts on every start and stop, and
    // each restart sets the counter back to 0 first; locking keeps it counting. Stopping cancels
    // the old coroutine, and the check after each delay also lets an old tick leave before it counts.
    LaunchedEffect(grabando.value || grabandoBloqueado.value) {
        duracionSegundos.intValue = 0
        if (grabando.value || grabandoBloqueado.value) {
            // Límite máximo de 2 minutos
            repeat(GasuriAudioGrabadora.LIMITE_SEGUNDOS) {
                // Each tick waits before it counts, so the timer shows 0:00 for the whole first
                // second.
                delay(1000)
                if (!grabando.value && !grabandoBloqueado.value) return@LaunchedEffect
                duracionSegundos.intValue++
            }
            // Auto-stop al llegar a 2 min
            if (grabando.value || grabandoBloqueado.value) {
                // Reached only when all LIMITE_SEGUNDOS ticks ran with a flag still set. The
                // recording is then stopped and sent as if released, and its duration is the limit
                // in seconds times 1000.
                val file = grabadora.detenerGrabacion()
                grabando.value = false
                grabandoBloqueado.value = false
                // The duration is read before the counter is zeroed; reversing these two lines
                // would always report 0 ms.
                val dur = duracionSegundos.intValue * 1000L
                duracionSegundos.intValue = 0
                if (file != null) onMensajeAudioListo(file.absolutePath, dur)
            }
        }
    }

    // ── Modo grabación bloqueada: solo muestra el timer y botón enviar/cancelar ──
    if (grabandoBloqueado.value) {
        // Pulses the dot's alpha from 0.4 to 1 and back, each way taking 600 ms.
        val pulsoL = rememberInfiniteTransition(label = "pulseL")
        val paL by pulsoL.animateFloat(0.4f, 1f, infiniteRepeatable(tween(600), RepeatMode.Reverse), label = "paL")
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancelar
            IconButton(
                onClick = {
                    grabadora.cancelarGrabacion()
                    grabando.value = false
                    grabandoBloqueado.value = false
                    desplazamiento.floatValue = 0f
                },
                modifier = Modifier.clip(CircleShape).background(Color(0xFFE53935).copy(alpha = 0.12f)).size(48.dp)
            ) { Icon(Icons.Rounded.Close, "Cancelar", tint = Color(0xFFE53935)) }

            Spacer(Modifier.width(8.dp))

            // Timer + indicador bloqueado
            Box(
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(24.dp))
                    .background(theme.surface)
                    .border(1.dp, Color(0xFFE53935), RoundedCornerShape(24.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(Color(0xFFE53935).copy(alpha = paL)))
                    Spacer(Modifier.width(8.dp))
                    Icon(Icons.Rounded.Lock, null, modifier = Modifier.size(14.dp), tint = Color(0xFFE53935))
                    Spacer(Modifier.width(6.dp))
                    // Formats seconds as minutes and zero-padded seconds; for example 75 gives
                    // "1:15".
                    Text(
                        String.format("%d:%02d", duracionSegundos.intValue / 60, duracionSegundos.intValue % 60),
                        color = Color(0xFFE53935), fontSize = 16.sp, fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.width(8.dp))

            // Enviar
            IconButton(
                onClick = {
                    val file = grabadora.detenerGrabacion()
                    val dur = duracionSegundos.intValue * 1000L
                    grabando.value = false
                    grabandoBloqueado.value = false
                    desplazamiento.floatValue = 0f
                    if (file != null) onMensajeAudioListo(file.absolutePath, dur)
                },
                modifier = Modifier.clip(CircleShape).background(Color(0xFF43A047)).size(48.dp)
            ) { Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.enviar), modifier = Modifier.size(22.dp), tint = Color.White) }
        }
        // Returning here leaves out the normal bar and its mic handler while locked. Because
        // grabando is already false, releasing the finger that locked would not stop the recording
        // anyway.
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // The attachment button is hidden during a held recording, so the recording strip gets
        // more width.
        if (!grabando.value) {
            IconButton(onClick = abrirAdjuntos, modifier = Modifier.padding(end = 4.dp)) {
                Icon(Icons.Rounded.Add, stringResource(R.string.adjuntos), modifier = Modifier.size(28.dp), tint = theme.text.copy(0.6f))
            }
        }

        // Border priority is a held recording first, then activo, then the theme border. The mic
        // button below repeats the same order.
        Box(
            modifier = Modifier.weight(1f)
                .clip(RoundedCornerShape(24.dp))
                .background(theme.surface)
                .border(
                    width = 1.dp,
                    color = if (grabando.value) Color(0xFFE53935) else if (activo) Color(0xFF00E5FF).copy(alpha = 0.6f) else theme.border,
                    shape = RoundedCornerShape(24.dp)
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            if (grabando.value) {
                // fase runs linearly from 0 to 2π every 900 ms and restarts, so the bars drawn
                // from sin(fase + …) move as a continuous wave.
                val transition = rememberInfiniteTransition(label = "recWave")
                val fase by transition.animateFloat(
                    0f, (Math.PI * 2).toFloat(),
                    infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
                    label = "recPhase"
                )
                // A separate, faster pulse for the dot, from 0.5 to 1 and back in 500 ms each way.
                val pulso by rememberInfiniteTransition(label = "pulse")
                    .animateFloat(0.5f, 1f, infiniteRepeatable(tween(500), RepeatMode.Reverse), label = "pa")

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(Color(0xFFE53935).copy(alpha = pulso)))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        String.format("%d:%02d", duracionSegundos.intValue / 60, duracionSegundos.intValue % 60),
                        color = Color(0xFFE53935), fontSize = 14.sp, fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.width(8.dp))

                    // Barra de ondas animada
                    Canvas(modifier = Modifier.weight(1f).height(32.dp)) {
                        // The width is cut into 24 equal slots, one bar per slot. Each bar is 64%
                        // of its slot and starts 18% in, which leaves 18% on both sides.
                        val w = size.width / 24
                        val hMax = size.height * 0.9f
                        val hMin = size.height * 0.16f
                        // sin(...) × 0.45 + 0.55 maps −1..1 to 0.1..1.0, and the per-bar phase
                        // step of 0.55 makes neighbouring bars differ. The coerceIn only guards
                        // those bounds.
                        repeat(24) { i ->
                            val onda = (sin(fase + i * 0.55f) * 0.45f + 0.55f).coerceIn(0.1f, 1f)
                            // Scales onda into the band from hMin to hMax. At onda = 0.1 the
                            // height is 0.16H + 0.1 × 0.74H = 0.234H.
                            val h = onda * (hMax - hMin) + hMin
                            // Centres each bar vertically in the canvas.
                            val y = (size.height - h) / 2f
                            // Taller bars are more opaque. At hMax the alpha is 1.0, and at 0.234H
                            // it is 0.26 × 0.45 + 0.55 ≈ 0.67.
                            val opacidad = h / hMax * 0.45f + 0.55f
                            drawRoundRect(
                                color = Color(0xFFE53935).copy(alpha = opacidad),
                                topLeft = Offset(i * w + w * 0.18f, y),
                                size = Size(w * 0.64f, h),
                                cornerRadius = CornerRadius(w * 0.32f)
                            )
                        }
                    }
                    Spacer(Modifier.width(6.dp))
                    // Indicadores de gestos
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // These hints name the two gestures that alMover handles: left cancels and
                        // up locks.
                        Text("← cancelar", color = theme.textSecondary, fontSize = 10.sp)
                        Text("↑ bloquear", color = theme.textSecondary, fontSize = 10.sp)
                    }
                }
            } else {
                // Grows from 24 dp up to 120 dp. The placeholder shows only while texto is empty,
                // and modoGasuri picks which string resource it uses.
                BasicTextField(
                    value = texto,
                    onValueChange = onTextoCambiado,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 24.dp, max = 120.dp),
                    textStyle = TextStyle(color = theme.text, fontSize = 16.sp),
                    cursorBrush = SolidColor(theme.primary),
                    decorationBox = { innerTextField ->
                        if (texto.isEmpty()) {
                            Text(
                                if (modoGasuri) stringResource(R.string.gasuri_placeholder) else stringResource(R.string.mensaje_placeholder),
                                color = theme.text.copy(alpha = 0.4f),
                                fontSize = 15.sp
                            )
                        }
                        innerTextField()
                    }
                )
            }
        }

        Spacer(Modifier.width(8.dp))

        // Send replaces the mic once the text has any non-whitespace character. Whitespace-only
        // text keeps the mic showing, so this button cannot send it.
        if (texto.isNotBlank() && !grabando.value) {
            IconButton(
                onClick = alEnviar,
                modifier = Modifier.clip(CircleShape)
                    .background(if (activo) Color(0xFF00BCD4) else theme.primary)
                    .size(48.dp)
            ) { Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.enviar), tint = Color.White) }
        } else {
            // ── BOTÓN MIC CON INDICADOR DE BLOQUEO ──
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (grabando.value) {
                    // Indicador flotante de arrastre hacia arriba
                    val umbralBloqueo = 80f
                    // Progress is upward displacement over 80 px, clamped to 0..1. At 40 px it is
                    // 0.5, which gives a −2 dp icon offset and a 0.75 tint alpha. From 0.95 (76
                    // px) the lock icon shows, just before the lock fires. alMover compares
                    // against its own literal 80f, so both values must change together.
                    val progreso = (desplazamiento.floatValue / umbralBloqueo).coerceIn(0f, 1f)
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(
                                if (progreso >= 0.95f) Color(0xFFE53935)
                                else theme.surface.copy(alpha = 0.85f)
                            )
                            .border(1.5.dp, if (progreso >= 0.95f) Color(0xFFE53935) else theme.border, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // The arrow starts 4 dp high and settles to 0 dp as progress reaches 1.
                        Icon(
                            if (progreso >= 0.95f) Icons.Rounded.Lock else Icons.Rounded.KeyboardArrowUp,
                            null,
                            modifier = Modifier.size(18.dp).offset(y = (-4 * (1f - progreso)).dp),
                            tint = if (progreso >= 0.95f) Color.White else theme.text.copy(alpha = 0.5f + 0.5f * progreso)
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                }

                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(
                            when {
                                grabando.value -> Color(0xFFE53935)
                                activo -> Color.Transparent
                                else -> theme.surface
                            }
                        )
                        .border(
                            1.dp,
                            if (grabando.value) Color(0xFFE53935) else if (activo) Color(0xFF00E5FF).copy(alpha = 0.6f) else theme.border,
                            CircleShape
                        )
                        .size(48.dp)
                        .pointerInput(permisoConcedido) {
                            // Consumes the press, then either asks for permission or tries to
                            // start. The flag changes only when iniciarGrabacion returns non-null,
                            // so a failed start leaves the text layout in place.
                            val alEmpezar: (androidx.compose.ui.input.pointer.PointerInputChange) -> Unit = { change ->
                                change.consume()
                                if (!permisoConcedido) {
                                    launcher.launch(android.Manifest.permission.RECORD_AUDIO)
                                } else {
                                    val iniciado = grabadora.iniciarGrabacion() != null
                                    if (iniciado) { grabando.value = true; desplazamiento.floatValue = 0f }
                                }
                            }

                            // Ignores movement unless a held recording is active, which also
                            // covers after a lock or a cancel. Upward motion adds to
                            // desplazamiento and downward motion subtracts, never below 0. For
                            // example, up 50, down 20 and up 50 reaches 80 and locks.
                            val alMover: (androidx.compose.ui.input.pointer.PointerInputChange, Offset) -> Unit =
                                mover@{ change, drag ->
                                    if (!grabando.value) return@mover
                                    change.consume()

                                    // Rastrear offset vertical → deslizar hacia arriba bloquea
                                    val deltaY = change.position.y - change.previousPosition.y
                                    if (deltaY < 0) desplazamiento.floatValue += -deltaY
                                    else if (deltaY > 0) desplazamiento.floatValue = (desplazamiento.floatValue - deltaY).coerceAtLeast(0f)

                                    // ── BLOQUEO: deslizar hacia arriba > 80px ──
                                    if (desplazamiento.floatValue >= 80f) {
                                        // Only the flags change and the recorder keeps running.
                                        // The timer effect's key stays true, so it is not
                                        // restarted.
                                        grabandoBloqueado.value = true
                                        grabando.value = false
                                        desplazamiento.floatValue = 0f
                                        return@mover
                                    }

                                    // ── CANCELAR: deslizar hacia la izquierda > 120px ──
                                    if (drag.x < -120f) {
                                        // Horizontal cancel uses the total drag from the press,
                                        // not the per-event step. Once grabando is cleared, later
                                        // moves return early and the release does nothing.
                                        grabadora.cancelarGrabacion()
                                        grabando.value = false
                                        desplazamiento.floatValue = 0f
                                    }
                                }

                            // Acts only if a held recording is still active, so a release after a
                            // lock or a cancel is ignored. The duration is read before the counter
                            // is zeroed.
                            val alSoltar: (androidx.compose.ui.input.pointer.PointerInputChange) -> Unit = { change ->
                                if (grabando.value) {
                                    change.consume()
                                    val archivo = grabadora.detenerGrabacion()
                                    val duracionMs = duracionSegundos.intValue * 1000L
                                    grabando.value = false
                                    duracionSegundos.intValue = 0
                                    desplazamiento.floatValue = 0f
                                    if (archivo != null) {
                                        onMensajeAudioListo(archivo.absolutePath, duracionMs)
                                    }
                                }
                            }

                            // Each gesture is one press-to-release cycle. The first event may
                            // start a recording, and the loop then reads events until no pointer
                            // is pressed, so with several fingers the release fires only when the
                            // last one lifts.
                            awaitEachGesture {
                                val primerDown = awaitPointerEvent()
                                // If the first event has no pressed pointer, nothing starts, but
                                // the loop still runs until a release.
                                if (primerDown.changes.any { it.pressed }) alEmpezar(primerDown.changes.first {
                                    it.pressed
                                })
                                while (true) {
                                    val eventos = awaitPointerEvent()
                                    val tocando = eventos.changes.any { it.pressed }
                                    if (!tocando) {
                                        // The first pointer no longer pressed becomes the release
                                        // change passed to alSoltar.
                                        val soltado = eventos.changes.firstOrNull { !it.pressed }
                                        if (soltado != null) alSoltar(soltado)
                                        break
                                    }
                                    // Movement follows the first pointer still pressed, which may
                                    // differ from the pointer that started the gesture.
                                    val cambio = eventos.changes.firstOrNull { it.pressed }
                                    if (cambio != null) {
                                        // The drag passed on is the total movement from the
                                        // press, so a slow swipe of more than 120px to the left
                                        // cancels too.
                                        val drag = cambio.position - primerDown.changes.first().position
                                        alMover(cambio, drag)
                                    }
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Tint priority matches the background: a held recording first, then activo,
                    // then the theme primary.
                    Icon(
                        Icons.Rounded.Mic, null,
                        tint = when {
                            grabando.value -> Color.White
                            activo -> Color(0xFF00BCD4)
                            else -> theme.primary
                        }
                    )
                }
            }
        }
    }
}

/**
 * Shows the attachment tray as a handle bar above a grid of six tiles. The items and callbacks
 * lists are parallel, so a tile's action is the callback at its own index.
 */
@Composable
fun MenuAdjuntos(
    cerrarBandeja: () -> Unit,
    theme: AppThemeColors,
    onGaleria: () -> Unit = {},
    onFoto: () -> Unit = {},
    onVideo: () -> Unit = {},
    onDocumento: () -> Unit = {},
    onUbicacion: () -> Unit = {},
    onAdicional: () -> Unit = {},
    onContacto: () -> Unit = {}
) {
    // Each Triple holds the icon, the label and the gradient colours for one tile. The order here
    // sets the grid order.
    val items = listOf(
        Triple(Icons.Rounded.Image, "Galería", listOf(Color(0xFF8E24AA), Color(0xFFE040FB))),
        Triple(Icons.Rounded.CameraAlt, "Foto", listOf(Color(0xFFE53935), Color(0xFFFF5722))),
        Triple(Icons.Rounded.Videocam, "Video", listOf(Color(0xFF00897B), Color(0xFF26C6DA))),
        Triple(Icons.Rounded.AttachFile, "Documento", listOf(Color(0xFF1565C0), Color(0xFF42A5F5))),
        Triple(Icons.Rounded.PersonAdd, stringResource(R.string.contacto), listOf(Color(0xFF1E88E5), Color(0xFF00ACC1))),
        Triple(Icons.Rounded.LocationOn, stringResource(R.string.ubicacion), listOf(Color(0xFF43A047), Color(0xFF66BB6A)))
    )
    // Must list callbacks in the same order as items. Contact is fifth and location sixth in both
    // lists, and swapping one without the other would wire the wrong actions.
    val callbacks = listOf(onGaleria, onFoto, onVideo, onDocumento, onContacto, onUbicacion)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp)
    ) {
        // A small rounded bar centred at the top of the tray.
        Box(
            modifier = Modifier
                .width(40.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(theme.border)
                .align(Alignment.CenterHorizontally)
        )
        Spacer(Modifier.height(20.dp))
        // chunked(3) splits the six items into two rows. Index rowIndex × 3 + colIndex gets the
        // callback back, so row 1, column 2 gives index 5, which is onUbicacion.
        items.chunked(3).forEachIndexed { rowIndex, rowItems ->
            if (rowIndex > 0) Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Destructures each Triple into icon, title and gradient.
                rowItems.forEachIndexed { colIndex, (icono, titulo, gradiente) ->
                    ItemAdjunto(icono, titulo, gradiente, callbacks[rowIndex * 3 + colIndex])
                }
            }
        }
    }
}

/**
 * Draws one tile 90 dp wide: a gradient square with a white icon above a label, with the whole
 * column clickable.
 */
@Composable
fun ItemAdjunto(icono: ImageVector, titulo: String, gradiente: List<Color>, onClick: () -> Unit) {
    // The label colour comes from getAppTheme(), not from the theme passed to MenuAdjuntos.
    val colors = getAppTheme()
    Column(
        modifier = Modifier
            .width(90.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Brush.linearGradient spreads the given colours across the 58 dp square.
        Box(
            modifier = Modifier.size(58.dp).clip(RoundedCornerShape(18.dp)).background(Brush.linearGradient(gradiente)),
            contentAlignment = Alignment.Center
        ) { Icon(icono, titulo, modifier = Modifier.size(26.dp), tint = Color.White) }
        Spacer(Modifier.height(6.dp))
        Text(titulo, color = colors.text, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
