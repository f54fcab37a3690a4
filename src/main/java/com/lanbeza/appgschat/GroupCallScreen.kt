/*
 * Draws a group voice or video call screen from the view model's groupCallState and
 * groupCallEglContext flows. PantallaLlamadaGrupal collects both flows and goes back through
 * onColgar once the state turns null. It keeps screen-local mic, speaker and camera toggles and a
 * seconds counter, and builds a grid with the local tile first, one tile per remote participant
 * keyed by participantId, and blank filler cells. The control buttons pass each toggle to the view
 * model. Each tile builds a WebRTC SurfaceViewRenderer inside an AndroidView, hands it to the view
 * model through its onCreated callback, and releases it when the view leaves composition;
 * formatDuracion turns the counter into m:ss text.
 */
package com.lanbeza.appgschat

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.FlipCameraAndroid
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material.icons.rounded.VideocamOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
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
 * Pantalla de llamada grupal de voz/video.
 *
 * - Grilla de tiles (1, 2 o 3 columnas según participantes)
 * - Tile propio siempre primero con video local
 * - Cada participante remoto con su propio renderer
 * - Overlay con nombre, indicador de mute, avatar cuando cámara apagada
 * - Controles: mic, altavoz, cámara, voltear, colgar
 */
@Composable
fun PantallaLlamadaGrupal(
    viewModel: GasuriViewModel,
    onColgar: () -> Unit
) {
    // collectAsState recomposes the screen on every emission; a null state means there is no
    // active group call.
    val groupCallState by viewModel.groupCallState.collectAsState()
    val eglContext by viewModel.groupCallEglContext.collectAsState()

    // Navegar de vuelta cuando la llamada termina (groupCallState == null)
    LaunchedEffect(groupCallState) {
        // The effect restarts whenever the state value changes, so onColgar runs each time the
        // state becomes null, including on the first composition if there is no call.
        if (groupCallState == null) onColgar()
    }

    // The early return comes after the effect is registered, so the effect still watches for null
    // while nothing below is composed.
    val state = groupCallState ?: return

    // These toggles are remembered without keys, so they survive recomposition but are never read
    // back from the view model; they only reflect taps made on this screen.
    var micMuted   by remember { mutableStateOf(false) }
    var speakerOn  by remember { mutableStateOf(true) }
    // cameraOn takes state.isVideo only on first composition; later changes to isVideo do not
    // reset it.
    var cameraOn   by remember { mutableStateOf(state.isVideo) }

    // Duración de la llamada (segundos)
    var elapsedSeconds by remember { mutableStateOf(0L) }
    // Keyed on isJoined, the counter starts ticking once per second when the call is joined. If
    // isJoined goes false, the coroutine is cancelled but elapsedSeconds keeps its last value;
    // leaving composition also stops it.
    LaunchedEffect(state.isJoined) {
        if (state.isJoined) {
            while (true) {
                delay(1000L)
                elapsedSeconds++
            }
        }
    }

    // Sinks remotos por participante
    val remoteRenderers = remember { mutableMapOf<String, VideoSink>() }

    // A full-screen gradient backdrop holding a column of top bar, tile grid and controls, from
    // top to bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFF0A0F1E), Color(0xFF111827))
                )
            )
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // ── Barra superior ────────────────────────────────────────────────
            Spacer(Modifier.statusBarsPadding())
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = state.groupName,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = when {
                        // Branch order matters: after the first tick the duration wins. During the
                        // first second after joining (elapsedSeconds 0, isJoined true) the text is
                        // "Conectando…", and before joining it is "Llamando…".
                        elapsedSeconds > 0 -> formatDuracion(elapsedSeconds)
                        state.isJoined     -> "Conectando…"
                        else               -> "Llamando…"
                    },
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )
                Spacer(Modifier.height(4.dp))
                // participants holds only remote users, so the local user is added; two remote
                // participants show "3 participantes".
                Text(
                    text = "${state.participants.size + 1} participantes",
                    color = Color(0xFF00E5FF).copy(alpha = 0.8f),
                    fontSize = 12.sp
                )
            }

            // ── Grilla de tiles ───────────────────────────────────────────────
            val participants = state.participants
            // Column count grows with remote participants: 0 gives 1 column, 1 to 3 give 2, and 4
            // or more give 3, since the last two branches both give 3.
            val colCount = when {
                participants.size == 0 -> 1
                participants.size <= 3 -> 2
                participants.size <= 8 -> 3
                else                   -> 3
            }

            // Celdas vacías para completar la última fila
            val totalTiles = 1 + participants.size  // +1 por tile propio
            // Filler cells complete the last row. With 4 remote users, totalTiles is 5 and
            // colCount is 3, so 5 % 3 = 2 and (3 - 2) % 3 = 1 filler. With totalTiles 6 the outer
            // modulo turns 3 into 0, so no filler row is added.
            val vacias = (colCount - totalTiles % colCount) % colCount

            // weight(1f) gives the grid all height left between the top bar and the controls, and
            // the grid scrolls when tiles overflow. Remote items are keyed by participantId so a
            // tile keeps its composition, and its renderer, when the list reorders.
            LazyVerticalGrid(
                columns  = GridCells.Fixed(colCount),
                modifier = Modifier
                    .weight(1f)
                    .padding(4.dp),
                contentPadding           = PaddingValues(4.dp),
                verticalArrangement      = Arrangement.spacedBy(4.dp),
                horizontalArrangement    = Arrangement.spacedBy(4.dp)
            ) {
                // Tile propio siempre primero
                item {
                    // Video shows only when the call is video and the local camera toggle is on.
                    // The renderer reaches the view model only through setGroupLocalVideoSink,
                    // each time a new one is built.
                    TilePropio(
                        eglContext = eglContext,
                        isVideo   = state.isVideo && cameraOn,
                        onCreated = { renderer -> viewModel.setGroupLocalVideoSink(renderer) }
                    )
                }

                // Tiles de participantes remotos
                items(
                    count = participants.size,
                    key   = { idx -> participants[idx].participantId }
                ) { idx ->
                    val p = participants[idx]
                    // onCreated runs each time a remote renderer is built. A recreated renderer
                    // for the same participant replaces the earlier entry in remoteRenderers, and
                    // the view model attaches each new renderer to that participant's video.
                    TileParticipante(
                        participant = p,
                        eglContext  = eglContext,
                        isVideo     = state.isVideo,
                        onCreated   = { pid, renderer ->
                            remoteRenderers[pid] = renderer
                            viewModel.onAttachRemoteVideo(pid, renderer)
                        }
                    )
                }

                // Fillers are square (aspectRatio 1f), unlike the 0.75 ratio of the real tiles.
                if (vacias > 0) {
                    items(vacias) {
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color(0xFF0A0F1A))
                        )
                    }
                }
            }

            // ── Controles inferiores ──────────────────────────────────────────
            Spacer(Modifier.height(12.dp))
            // The mic button flips micMuted first and then passes !micMuted, so the view model
            // receives "enabled". Speaker passes its new value directly. Camera and flip buttons
            // exist only in video calls.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Mic
                BotonControlLlamadaGrupal(
                    icon     = if (micMuted) Icons.Rounded.MicOff else Icons.Rounded.Mic,
                    label    = if (micMuted) "Activar" else "Silenciar",
                    isActive = !micMuted,
                    color    = if (micMuted) Color(0xFF455A64) else Color(0xFF37474F),
                    onClick  = {
                        micMuted = !micMuted
                        viewModel.setGroupMicEnabled(!micMuted)
                    }
                )
                // Altavoz
                BotonControlLlamadaGrupal(
                    icon     = if (speakerOn) Icons.AutoMirrored.Rounded.VolumeUp else Icons.AutoMirrored.Rounded.VolumeOff,
                    label    = "Altavoz",
                    isActive = speakerOn,
                    color    = if (speakerOn) Color(0xFF1565C0) else Color(0xFF37474F),
                    onClick  = {
                        speakerOn = !speakerOn
                        viewModel.setGroupSpeakerEnabled(speakerOn)
                    }
                )
                // Cámara (solo video)
                if (state.isVideo) {
                    // Turning the camera off also sets the local tile's isVideo to false. That
                    // removes its AndroidView and releases its renderer, so turning the camera
                    // back on builds a fresh renderer and calls setGroupLocalVideoSink again.
                    BotonControlLlamadaGrupal(
                        icon     = if (cameraOn) Icons.Rounded.Videocam else Icons.Rounded.VideocamOff,
                        label    = if (cameraOn) "Cámara" else "Sin cám",
                        isActive = cameraOn,
                        color    = if (cameraOn) Color(0xFF37474F) else Color(0xFF455A64),
                        onClick  = {
                            cameraOn = !cameraOn
                            viewModel.setGroupCameraEnabled(cameraOn)
                        }
                    )
                    // Voltear
                    BotonControlLlamadaGrupal(
                        icon     = Icons.Rounded.FlipCameraAndroid,
                        label    = "Voltear",
                        isActive = true,
                        color    = Color(0xFF37474F),
                        onClick  = { viewModel.flipGroupCamera() }
                    )
                }

                // Botón colgar
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFE53935))
                        .clickable {
                            // Navigation happens right away without waiting for the state to
                            // become null. If salirDeLlamadaGrupal then clears groupCallState, the
                            // effect above calls onColgar a second time.
                            viewModel.salirDeLlamadaGrupal()
                            onColgar()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // With contentDescription null, accessibility services announce no label for
                    // this button.
                    Icon(
                        Icons.Rounded.CallEnd,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = Color.White
                    )
                }
            }

            // Keeps the control row 16dp above the system navigation bar.
            Spacer(Modifier.navigationBarsPadding().height(16.dp))
        }
    }
}

// ── Tile propio (cámara local) ───────────────────────────────────────────────

@Composable
private fun TilePropio(
    eglContext: EglBase.Context?,
    isVideo: Boolean,
    onCreated: (VideoSink) -> Unit
) {
    // An aspect ratio of 0.75 (width over height) makes the tile taller than wide, for example
    // 90dp by 120dp.
    Box(
        modifier = Modifier
            .aspectRatio(0.75f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1C2333))
            .border(1.dp, Color(0xFF00E5FF).copy(alpha = 0.6f), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center
    ) {
        // The renderer needs both the video flag and a shared EGL context. If the context arrives
        // later, recomposition adds the view; if either goes away, the view is removed and
        // onRelease frees it, swallowing any exception from release.
        if (isVideo && eglContext != null) {
            AndroidView(
                factory = { ctx ->
                    SurfaceViewRenderer(ctx).apply {
                        // The factory runs once per created view, so the renderer is set up and
                        // passed to onCreated once, not on every recomposition. A new eglContext
                        // value does not rebuild an existing view.
                        init(eglContext, null)
                        // Mirroring applies only to the local preview; remote renderers are left
                        // unmirrored.
                        setMirror(true)
                        setEnableHardwareScaler(true)
                        onCreated(this)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { renderer ->
                    try { renderer.release() } catch (_: Exception) {}
                }
            )
        }
        // Overlay nombre
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(if (isVideo && eglContext != null) Color.Transparent else Color(0xFF1C2333)),
            contentAlignment = if (isVideo && eglContext != null) Alignment.BottomStart else Alignment.Center
        ) {
            // With video, the overlay stays transparent so the frames show through, with a small
            // "Tú" chip at the bottom-left. Without video, an opaque layer covers the tile.
            if (isVideo && eglContext != null) {
                Box(
                    modifier = Modifier
                        .padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.Black.copy(alpha = 0.5f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text("Tú", color = Color.White, fontSize = 11.sp)
                }
            } else {
                // Placeholder shown when the camera is off, the call is audio-only or no EGL
                // context exists yet.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Rounded.Person,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Color(0xFF00E5FF)
                    )
                    Spacer(Modifier.height(4.dp))
                    Text("Tú", color = Color.White, fontSize = 12.sp)
                }
            }
        }
    }
}

// ── Tile de participante remoto ───────────────────────────────────────────────

/**
 * [onCreated] se llama cada vez que se crea el SurfaceViewRenderer del participante.
 */
@Composable
fun TileParticipante(
    participant: GroupCallParticipant,
    eglContext: EglBase.Context?,
    isVideo: Boolean,
    onCreated: (pid: String, renderer: VideoSink) -> Unit
) {
    // Pulso del avatar mientras conecta
    val avatarScale by rememberInfiniteTransition(label = "pulse").animateFloat(
        initialValue = 1f,
        targetValue  = if (participant.isConnected) 1f else 1.06f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "ps"
    )

    // The border is green once the participant is connected and grey while connecting.
    Box(
        modifier = Modifier
            .aspectRatio(0.75f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1C2333))
            .then(
                if (participant.isConnected)
                    Modifier.border(1.dp, Color(0xFF4CAF50).copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                else
                    Modifier.border(1.dp, Color(0xFF455A64), RoundedCornerShape(12.dp))
            ),
        contentAlignment = Alignment.Center
    ) {
        // Video remoto (si disponible)
        if (isVideo && participant.hasVideo && eglContext != null) {
            // A remote renderer exists only when the call is video, the participant has video and
            // the EGL context is present. If hasVideo goes false, the view is released, but the
            // screen's remoteRenderers map keeps the old entry until a new renderer for that id
            // replaces it.
            AndroidView(
                factory = { ctx ->
                    SurfaceViewRenderer(ctx).apply {
                        init(eglContext, null)
                        setEnableHardwareScaler(true)
                        onCreated(participant.participantId, this)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { renderer ->
                    try { renderer.release() } catch (_: Exception) {}
                }
            )
        }

        // Avatar (cuando no hay video o es audio-only)
        Column(
            modifier = Modifier
                .then(if (isVideo && participant.hasVideo) Modifier.background(Color.Transparent) else Modifier),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The avatar shows whenever the call or the participant lacks video.
            if (!(isVideo && participant.hasVideo)) {
                // Avatar circular con inicial
                val gradientColors = listOf(
                    if (participant.isConnected) Color(0xFF1565C0) else Color(0xFF37474F),
                    Color(0xFF0D1B2A)
                )
                // avatarScale comes from an infinite transition. When connected, start and target
                // are both 1, so the avatar stays still. Otherwise it swings between 1 and 1.06
                // every 800ms and back.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .scale(avatarScale)
                        .clip(CircleShape)
                        .background(Brush.radialGradient(gradientColors)),
                    contentAlignment = Alignment.Center
                ) {
                    // The avatar shows the first character uppercased, so "maria" gives "M", and
                    // an empty name gives "?".
                    Text(
                        text = participant.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Long names are cut to a single line.
                Text(
                    text = participant.name,
                    color = Color.White,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }

        // Overlay: nombre + indicadores (esquina inferior)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(6.dp),
            verticalArrangement  = Arrangement.Bottom,
            horizontalAlignment  = Alignment.Start
        ) {
            // Bottom-left status row: a name chip only when video covers the avatar name, a red
            // mute badge, and a spinner while the participant is not connected.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Nombre (si hay video)
                if (isVideo && participant.hasVideo) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.5f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = participant.name,
                            color = Color.White,
                            fontSize = 10.sp,
                            maxLines = 1
                        )
                    }
                }

                // Icono mute
                if (participant.isMuted) {
                    // The spacer sits before the badge, so without a name chip the row starts with
                    // a 4dp gap.
                    Spacer(Modifier.width(4.dp))
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE53935).copy(alpha = 0.8f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Rounded.MicOff,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = Color.White
                        )
                    }
                }

                // Icono "conectando"
                if (!participant.isConnected) {
                    Spacer(Modifier.width(4.dp))
                    // Indeterminate spinner; it disappears as soon as isConnected turns true.
                    CircularProgressIndicator(
                        modifier  = Modifier.size(16.dp),
                        color     = Color(0xFF00E5FF),
                        strokeWidth = 2.dp
                    )
                }
            }
        }
    }
}

// ── Botón de control de llamada ───────────────────────────────────────────────

@Composable
fun BotonControlLlamadaGrupal(
    icon: ImageVector,
    label: String,
    isActive: Boolean,
    color: Color,
    onClick: () -> Unit
) {
    // A 52dp colored circle holding the icon, with the label underneath; the whole circle is the
    // tap target.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(color)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White)
        }
        Spacer(Modifier.height(4.dp))
        Text(label, color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
    }
}

/**
 * Minutes are not folded into hours, so 3725 seconds becomes "62:05".
 */
fun formatDuracion(seg: Long): String {
    val m = seg / 60
    val s = seg % 60
    // %02d pads seconds to two digits, so 65 seconds gives "1:05".
    return "%d:%02d".format(m, s)
}
