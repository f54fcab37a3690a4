/*
 * Draws the two call screens: an active one-to-one call and an incoming-call overlay. The active
 * screen keeps mic and speaker toggles and an elapsed-seconds counter in local Compose state, and
 * it reports each toggle through its callbacks. For video, two SurfaceViewRenderer views are
 * wrapped by VideoRenderer and handed to the caller as VideoSink objects as soon as they are
 * built. The caller is then responsible for feeding them frames. Both screens share BotonRedondo
 * for their round action buttons and show the first letter of the contact name as an avatar.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.FlipCameraAndroid
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSink

/**
 * Llamada 1:1 en curso. Con video (y contexto EGL) muestra el video remoto a pantalla completa y el
 * propio en una esquina; sin video, el avatar. Controles: micrófono, altavoz, voltear cámara y colgar.
 */
@Composable
fun PantallaLlamadaActiva(
    nombreContacto: String,
    isVideo: Boolean,
    isConnected: Boolean,
    onColgar: () -> Unit,
    onMicChanged: (Boolean) -> Unit,
    onSpeakerChanged: (Boolean) -> Unit,
    onFlipCamera: () -> Unit,
    eglContext: EglBase.Context?,
    onLocalVideoSinkReady: (VideoSink) -> Unit,
    onRemoteVideoSinkReady: (VideoSink) -> Unit
) {
    // The mic starts on and the speaker off. These values exist only here, and the caller hears
    // about a toggle, never the initial values.
    var micOn by remember { mutableStateOf(true) }
    var speakerOn by remember { mutableStateOf(false) }
    // Only the effect below restarts when isConnected changes, so the count keeps its value rather
    // than resetting if the connection drops and returns.
    var segundos by remember { mutableStateOf(0L) }
    // Keyed on isConnected: while true, it adds one about every 1000 ms. When the flag turns false
    // the effect restarts, and the loop condition ends it at once.
    LaunchedEffect(isConnected) {
        while (isConnected) { delay(1000L); segundos++ }
    }
    // A video call without an EGL context uses the avatar layout, though the flip button below
    // still depends only on isVideo.
    val conVideo = isVideo && eglContext != null

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0A0F1E), Color(0xFF111827))))) {
        if (conVideo) {
            // The remote renderer is drawn first and fills the screen. The local one is drawn
            // after it, so it sits on top in the top-end corner at 110 by 150 dp, mirrored.
            VideoRenderer(eglContext, false, Modifier.fillMaxSize(), onRemoteVideoSinkReady)
            VideoRenderer(eglContext, true, Modifier.statusBarsPadding().padding(16.dp).size(110.dp, 150.dp)
                .clip(RoundedCornerShape(12.dp)).align(Alignment.TopEnd), onLocalVideoSinkReady)
        }
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The top gap is smaller with video, so the name sits near the top instead of under a
            // large avatar.
            Spacer(Modifier.statusBarsPadding().height(if (conVideo) 24.dp else 96.dp))
            if (!conVideo) {
                Box(Modifier.size(110.dp).clip(CircleShape).background(Color(0xFF1565C0)), contentAlignment = Alignment.Center) {
                    // Shows the uppercased first character of the name, or "?" for an empty name.
                    Text(nombreContacto.firstOrNull()?.uppercaseChar()?.toString() ?: "?", color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(20.dp))
            }
            Text(nombreContacto, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // Shows the running duration once connected; before that, a calling label chosen by
            // call type.
            Text(
                if (isConnected) formatDuracion(segundos) else if (isVideo) "Videollamada…" else "Llamando…",
                color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp
            )
            Spacer(Modifier.weight(1f))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically
            ) {
                // Each toggle flips the local value first, then passes the new value to its
                // callback, so the caller always receives the state now on screen.
                BotonControlLlamadaGrupal(
                    icon = if (micOn) Icons.Rounded.Mic else Icons.Rounded.MicOff, label = if (micOn) "Silenciar" else "Activar",
                    isActive = micOn, color = if (micOn) Color(0xFF37474F) else Color(0xFF455A64),
                    onClick = { micOn = !micOn; onMicChanged(micOn) }
                )
                BotonControlLlamadaGrupal(
                    icon = if (speakerOn) Icons.AutoMirrored.Rounded.VolumeUp else Icons.AutoMirrored.Rounded.VolumeOff, label = "Altavoz",
                    isActive = speakerOn, color = if (speakerOn) Color(0xFF1565C0) else Color(0xFF37474F),
                    onClick = { speakerOn = !speakerOn; onSpeakerChanged(speakerOn) }
                )
                // The flip-camera button is shown for any video call.
                if (isVideo) BotonControlLlamadaGrupal(Icons.Rounded.FlipCameraAndroid, "Voltear", true, Color(0xFF37474F), onFlipCamera)
                // Hang-up reuses the larger round button rather than the labelled control style.
                BotonRedondo(Icons.Rounded.CallEnd, "Colgar", Color(0xFFE53935), onColgar)
            }
            Spacer(Modifier.navigationBarsPadding().height(24.dp))
        }
    }
}

/** Un SurfaceViewRenderer en Compose; se entrega como sink al crearse y se libera al salir. */
@Composable
private fun VideoRenderer(eglContext: EglBase.Context?, espejo: Boolean, modifier: Modifier, onSinkReady: (VideoSink) -> Unit) {
    // The factory runs once per AndroidView instance. The renderer is initialized with the shared
    // EGL context before being handed out, so the caller never gets an uninitialized sink.
    AndroidView(
        factory = { ctx ->
            SurfaceViewRenderer(ctx).apply {
                init(eglContext, null)
                setMirror(espejo)
                setEnableHardwareScaler(true)
                // The sink is reported from inside the factory, so the callback fires once per
                // renderer creation, not on each recomposition.
                onSinkReady(this)
            }
        },
        modifier = modifier,
        onRelease = { renderer -> try { renderer.release() } catch (_: Exception) {} }
    )
}

/**
 * A 64 dp coloured circle with a 30 dp white icon. The description serves as the icon's content
 * description, since no label is drawn.
 */
@Composable
private fun BotonRedondo(icon: ImageVector, descripcion: String, color: Color, onClick: () -> Unit) {
    Box(
        Modifier.size(64.dp).clip(CircleShape).background(color).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = descripcion, modifier = Modifier.size(30.dp), tint = Color.White)
    }
}

/**
 * Llamada que suena, dibujada sobre la pantalla actual: quién llama (en grupo, "<grupo> (<quien>)"),
 * si es video, y los botones rechazar y aceptar.
 */
@Composable
fun PantallaLlamadaEntrante(
    llamada: IncomingCall,
    onAceptar: () -> Unit,
    onRechazar: () -> Unit
) {
    // Fills the whole screen over whatever is under it, with a translucent dark background.
    Column(
        Modifier.fillMaxSize().background(Color(0xF00A0F1E)).clickable(enabled = false) {},
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.statusBarsPadding().height(96.dp))
        Box(Modifier.size(110.dp).clip(CircleShape).background(Color(0xFF1565C0)), contentAlignment = Alignment.Center) {
            // Same avatar rule as the active call: the first character uppercased, or "?" for an
            // empty name.
            Text(llamada.contactName.firstOrNull()?.uppercaseChar()?.toString() ?: "?", color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(20.dp))
        Text(llamada.contactName, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(if (llamada.isVideo) "Videollamada entrante" else "Llamada entrante", color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp)
        Spacer(Modifier.weight(1f))
        // Reject goes at the start and accept at the end, pushed apart by SpaceBetween. The accept
        // icon shows whether the call is video.
        Row(Modifier.fillMaxWidth().padding(horizontal = 48.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            BotonRedondo(Icons.Rounded.CallEnd, "Rechazar", Color(0xFFE53935), onRechazar)
            BotonRedondo(if (llamada.isVideo) Icons.Rounded.Videocam else Icons.Rounded.Call, "Aceptar", Color(0xFF43A047), onAceptar)
        }
        Spacer(Modifier.navigationBarsPadding().height(48.dp))
    }
}
