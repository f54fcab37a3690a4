/*
 * Draws one chat message as a bubble and picks its tap action from the message type. Long press
 * always goes to the caller's callback. Several types pack their data into message.content: a live
 * location as "shareId|expiresAt|lat,lon", a contact as text around a '|', and a fixed location as
 * "lat,lon". Reactions come as a JSON object of emoji to sender arrays. System messages skip all
 * of this and become a centered label. Helpers draw attachment rows, own a MediaPlayer for voice
 * notes, format times, and open files or URIs through an ACTION_VIEW intent.
 */
package com.lanbeza.appgschat

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import android.widget.VideoView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Burbuja de un mensaje: texto, imagen, audio, video, documento, contacto, ubicación (fija o en vivo),
 * cita de respuesta, reacciones y estado de entrega; los mensajes del sistema van centrados.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    message: ChatMessage,
    theme: AppThemeColors,
    miNumero: String,
    senderName: String?,
    senderPhotoUri: String?,
    onImageClick: (String) -> Unit,
    onLongClick: () -> Unit,
    onCompartirUbicacion: (Int?) -> Unit,
    liveLocations: Map<String, LiveLocation>,
    onVerUbicacionEnVivo: (String, Long, Boolean) -> Unit
) {
    // System messages return early, so they never get a tap action, reactions, time or status.
    if (message.senderId == GasuriViewModel.REMITENTE_SISTEMA) {
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
            Text(
                message.content, color = theme.textSecondary, fontSize = 12.sp,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(theme.surface).padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }
        return
    }
    val context = LocalContext.current
    // Ownership comes from senderRole, not from miNumero. miNumero is used only for the reply
    // label and for live-location ownership.
    val esMio = message.senderRole == SenderRole.USER
    val esGasuri = message.senderRole == SenderRole.GASURI
    var verVideo by remember { mutableStateOf(false) }
    // Ubicación en vivo: "shareId|expiresAt|lat,lon"
    val partesVivo = message.content.split('|')
    val alTocar: () -> Unit = when {
        message.isDeletedForAll -> ({})
        message.tipo == MensajeTipo.IMAGEN -> ({ message.mediaPath?.let(onImageClick) })
        message.tipo == MensajeTipo.VIDEO -> ({ verVideo = true })
        message.tipo == MensajeTipo.DOCUMENTO -> ({ message.mediaPath?.let { abrirArchivo(context, it) } })
        // Content such as "1.5,2.5" becomes "geo:1.5,2.5?q=1.5,2.5". Because that contains ':',
        // abrirArchivo treats it as a URI and not as a file.
        message.tipo == MensajeTipo.UBICACION -> ({ abrirArchivo(context, "geo:${message.content}?q=${message.content}") })
        message.tipo == MensajeTipo.UBICACION_VIVO && partesVivo.size == 3 ->
            ({ onVerUbicacionEnVivo(partesVivo[0], partesVivo[1].toLongOrNull() ?: 0L, message.senderId == miNumero) })
        else -> ({})
    }
    // The background shows the sender: my own, Gasuri's, or anyone else's.
    val fondo = when {
        esMio -> theme.primary.copy(alpha = 0.22f)
        esGasuri -> Color(0xFF00BCD4).copy(alpha = 0.16f)
        else -> theme.surface
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp), horizontalAlignment = if (esMio) Alignment.End else Alignment.Start) {
        Row(verticalAlignment = Alignment.Bottom) {
            // An avatar is shown only for other senders, and only when a photo URI is given.
            if (!esMio && senderPhotoUri != null) {
                AsyncImage(senderPhotoUri, null, Modifier.size(28.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(6.dp))
            }
            // Capped at 280 dp wide. Both tap and long press sit on the whole bubble, quote
            // included.
            Column(
                Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp)).background(fondo)
                    .combinedClickable(onClick = alTocar, onLongClick = onLongClick).padding(10.dp)
            ) {
                // The name row appears only when the caller passes a name; Gasuri messages get an
                // extra sparkle icon.
                if (senderName != null) Row(verticalAlignment = Alignment.CenterVertically) {
                    if (esGasuri) Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(14.dp), tint = Color(0xFF00BCD4))
                    Text(senderName, color = theme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                if (message.replyToPreview != null) Column(
                    Modifier.padding(vertical = 4.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.08f)).padding(6.dp)
                ) {
                    // The quote shows "Tú" when the quoted sender is my number; otherwise it shows
                    // the raw sender, or nothing if null.
                    Text(if (message.replyToSender == miNumero) "Tú" else message.replyToSender.orEmpty(), color = theme.primary, fontSize = 11.sp)
                    Text(message.replyToPreview, color = theme.textSecondary, fontSize = 12.sp, maxLines = 2)
                }
                // Deletion replaces only the body; the reply quote, time and status icon still
                // show.
                if (message.isDeletedForAll) {
                    Text("Mensaje eliminado", color = theme.textSecondary, fontStyle = FontStyle.Italic, fontSize = 14.sp)
                } else when (message.tipo) {
                    MensajeTipo.TEXTO -> Text(message.content, color = theme.text, fontSize = 15.sp)
                    MensajeTipo.IMAGEN -> AsyncImage(
                        message.mediaPath, "Imagen", Modifier.size(220.dp).clip(RoundedCornerShape(12.dp)).background(theme.border),
                        contentScale = ContentScale.Crop
                    )
                    MensajeTipo.AUDIO -> ReproductorAudio(message.mediaPath, theme)
                    MensajeTipo.VIDEO -> FilaAdjunto(Icons.Rounded.PlayCircle, "Video", message.content, theme)
                    MensajeTipo.DOCUMENTO -> FilaAdjunto(Icons.Rounded.Description, message.content, null, theme)
                    // Text before the first '|' is the title and text after it is the detail. With
                    // no '|', both calls return the whole string, so title and detail repeat it.
                    MensajeTipo.CONTACTO -> FilaAdjunto(Icons.Rounded.Person, message.content.substringBefore('|'), message.content.substringAfter('|'), theme)
                    MensajeTipo.UBICACION -> {
                        FilaAdjunto(Icons.Rounded.LocationOn, "Ubicación", message.content, theme)
                        // La ubicación propia puede seguir compartiéndose en vivo.
                        if (esMio) Row {
                            Text("En vivo: ", color = theme.textSecondary, fontSize = 12.sp)
                            Text("1 h", color = theme.primary, fontSize = 12.sp, modifier = Modifier.clickable { onCompartirUbicacion(1) })
                            Text("  ·  ", color = theme.textSecondary, fontSize = 12.sp)
                            Text("8 h", color = theme.primary, fontSize = 12.sp, modifier = Modifier.clickable { onCompartirUbicacion(8) })
                        }
                    }
                    MensajeTipo.UBICACION_VIVO -> {
                        // partesVivo[0] always exists, since split returns at least one element. A
                        // missing expiry reads as 0, which counts as already finished.
                        val vivo = liveLocations[partesVivo[0]]
                        val expira = partesVivo.getOrNull(1)?.toLongOrNull() ?: 0L
                        // Past the expiry this shows "Finalizada". Otherwise it shows the latest
                        // coordinates known for this share id, or the end time if none have
                        // arrived.
                        FilaAdjunto(
                            Icons.Rounded.LocationOn, "Ubicación en tiempo real",
                            if (System.currentTimeMillis() >= expira) "Finalizada"
                            else vivo?.let { "${it.lat},${it.lon}" } ?: "Hasta las ${hora(expira)}", theme
                        )
                    }
                }
                // Time and status always sit at the bottom end; the status icon is shown only on
                // my messages.
                Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                    Text(hora(message.timestamp), color = theme.textSecondary, fontSize = 10.sp)
                    if (esMio) {
                        // This when has no else, so these five cases must cover every
                        // MessageStatus; READ differs from DELIVERED only by colour.
                        val (icono, color) = when (message.status) {
                            MessageStatus.SENDING -> Icons.Rounded.Schedule to theme.textSecondary
                            MessageStatus.SENT -> Icons.Rounded.Done to theme.textSecondary
                            MessageStatus.DELIVERED -> Icons.Rounded.DoneAll to theme.textSecondary
                            MessageStatus.READ -> Icons.Rounded.DoneAll to Color(0xFF00BCD4)
                            MessageStatus.FAILED -> Icons.Rounded.ErrorOutline to Color(0xFFE53935)
                        }
                        Spacer(Modifier.width(4.dp))
                        Icon(icono, message.status.name, Modifier.size(14.dp), tint = color)
                    }
                }
            }
        }
        // Reacciones: {"emoji": ["número", ...]}
        val reacciones = remember(message.reacciones) {
            // Re-parsed only when the reactions string changes. It must be valid JSON object text,
            // or JSONObject throws. For example, {"👍":["a","b"],"❤":[]} gives [("👍", 2)], because
            // empty arrays are dropped.
            val json = JSONObject(message.reacciones)
            json.keys().asSequence().map { it to json.getJSONArray(it).length() }.filter { it.second > 0 }.toList()
        }
        if (reacciones.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            reacciones.forEach { (emoji, n) ->
                Text("$emoji $n", fontSize = 12.sp, color = theme.text,
                    modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(theme.surface).padding(horizontal = 6.dp, vertical = 2.dp))
            }
        }
    }
    // The dialog builds a VideoView for the media path and starts playback once it is prepared;
    // dismissing clears the flag, which removes it.
    if (verVideo) Dialog(onDismissRequest = { verVideo = false }) {
        AndroidView({ ctx -> VideoView(ctx).apply { setVideoPath(message.mediaPath); setOnPreparedListener { start() } } }, Modifier.fillMaxWidth())
    }
}

/**
 * An icon with a title and an optional detail line; the detail line is left out entirely when
 * null.
 */
@Composable
private fun FilaAdjunto(icono: androidx.compose.ui.graphics.vector.ImageVector, titulo: String, detalle: String?, theme: AppThemeColors) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icono, null, Modifier.size(32.dp), tint = theme.primary)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(titulo, color = theme.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            if (detalle != null) Text(detalle, color = theme.textSecondary, fontSize = 12.sp)
        }
    }
}

/** Nota de voz: reproducir/pausar con su avance. */
@Composable
private fun ReproductorAudio(ruta: String?, theme: AppThemeColors) {
    // The player is created only on the first play tap and reused afterwards.
    var player by remember { mutableStateOf<MediaPlayer?>(null) }
    var reproduciendo by remember { mutableStateOf(false) }
    var avance by remember { mutableFloatStateOf(0f) }
    // Keyed on the path, so the player is released when the bubble leaves composition or the path
    // changes.
    DisposableEffect(ruta) { onDispose { player?.release(); player = null } }
    // Polls every 200 ms while playing. The duration check avoids dividing by zero; for example,
    // position 3000 of 12000 gives 0.25.
    LaunchedEffect(reproduciendo) {
        while (reproduciendo) {
            player?.let { if (it.duration > 0) avance = it.currentPosition.toFloat() / it.duration }
            delay(200)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Tap rules in order: while playing, pause; with an existing player, resume; with a path
        // but no player, create one, prepare it asynchronously and start when ready; with no path,
        // do nothing.
        IconButton(onClick = {
            val actual = player
            when {
                reproduciendo -> { actual?.pause(); reproduciendo = false }
                actual != null -> { actual.start(); reproduciendo = true }
                ruta != null -> player = MediaPlayer().apply {
                    setDataSource(ruta)
                    // The playing flag is set only once preparation completes, so the icon stays
                    // on Play until audio actually starts.
                    setOnPreparedListener { it.start(); reproduciendo = true }
                    // On completion the bar resets to 0 and the icon returns to Play; the player
                    // is kept for the next tap.
                    setOnCompletionListener { reproduciendo = false; avance = 0f }
                    prepareAsync()
                }
            }
        }) { Icon(if (reproduciendo) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, if (reproduciendo) "Pausar" else "Reproducir", tint = theme.primary) }
        // Progress is passed as a lambda, so the bar reads the latest value each time it draws.
        LinearProgressIndicator(progress = { avance }, modifier = Modifier.width(140.dp), color = theme.primary, trackColor = theme.border)
    }
}

/**
 * 24-hour HH:mm in the device's default time zone; a new formatter is made per call.
 */
private fun hora(ms: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))

/** Abre una URL, un geo: o un archivo propio (por el FileProvider) con la app que lo maneje. */
private fun abrirArchivo(context: Context, ruta: String) {
    // Anything with ':' (http:, geo:) is parsed as a URI. Plain paths go through FileProvider,
    // whose authority packageName + ".fileprovider" must match a declared provider, or
    // getUriForFile throws.
    val uri = if (ruta.contains(':')) Uri.parse(ruta)
    else FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(ruta))
    // For example, "/x/doc.PDF" gives "pdf" and then application/pdf. A geo: string like
    // "geo:1.5,2.5?q=1.5,2.5" gives "5", which has no MIME type, so the type is null.
    val tipo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ruta.substringAfterLast('.', "").lowercase())
    try {
        // The read grant lets the receiving app open content URIs from FileProvider.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, tipo).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught; the user gets a short toast instead of a crash.
        Toast.makeText(context, "No hay una app para abrirlo", Toast.LENGTH_SHORT).show()
    }
}
