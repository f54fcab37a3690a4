/*
 * Shows a full-screen dialog with an osmdroid map whose single marker follows livePosition, a
 * header with a countdown to expiresAt, and status overlays on top. The map and marker are built
 * once in the AndroidView factory and kept in two remembered refs. A LaunchedEffect keyed on
 * livePosition then moves that same marker and pans the map instead of rebuilding it. A second
 * LaunchedEffect ticks secondsLeft once a second. The header text, the waiting and expired
 * overlays and the stop button are all chosen from secondsLeft, isExpired, isOwn, isSharing and
 * whether a position exists.
 */
package com.lanbeza.appgschat

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * Visor full-screen para ubicación en tiempo real.
 * Muestra el mapa con un marcador que se mueve en tiempo real conforme
 * llegan actualizaciones GPS, y un contador regresivo de la duración.
 */
@Composable
fun VisorUbicacionEnVivo(
    shareId: String,
    expiresAt: Long,
    livePosition: Pair<Double, Double>?,
    isOwn: Boolean,
    isSharing: Boolean,
    theme: AppThemeColors,
    onDismiss: () -> Unit,
    onDetener: () -> Unit
) {
    val context = LocalContext.current
    var secondsLeft by remember { mutableIntStateOf(0) }
    // The clock is read only during composition, so this turns true only when something recomposes
    // after expiry. An expiresAt of 0 or less means no expiry and keeps it false.
    val isExpired = expiresAt > 0 && System.currentTimeMillis() >= expiresAt

    // Keyed on shareId, so the countdown restarts only when a different share is shown, and it
    // keeps using the expiresAt it saw when it launched. An expiresAt of 0 or less skips the loop,
    // leaving secondsLeft at 0 and the header on the calculating text.
    LaunchedEffect(shareId) {
        if (expiresAt <= 0) return@LaunchedEffect
        while (System.currentTimeMillis() < expiresAt) {
            // Whole seconds remaining, truncated: 125,900 ms left gives 125. The coercion keeps a
            // late tick from producing a negative count.
            secondsLeft = ((expiresAt - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0)
            delay(1000)
        }
        // Forces a final write of a value no tick writes, so the screen recomposes once more after
        // the loop ends and picks up isExpired.
        secondsLeft = -1
    }

    val minutes = secondsLeft / 60
    val seconds = secondsLeft % 60
    // Order matters: expiry wins first, then 0 or -1 (before the first tick, or with no expiry
    // set) shows the calculating text. For example, 125 seconds gives minutes 2 and seconds 5 and
    // renders as "2m 05s restantes", while 45 seconds renders as "45s".
    val countdownText = when {
        isExpired -> "Ubicación expirada"
        secondsLeft <= 0 -> "Calculando…"
        minutes > 0 -> "${minutes}m ${seconds.toString().padStart(2, '0')}s restantes"
        else -> "${seconds}s"
    }

    // Marker y MapView como states para poder actualizarlos sin recrearlos
    val markerRef = remember { mutableStateOf<Marker?>(null) }
    val mapViewRef = remember { mutableStateOf<MapView?>(null) }

    // Actualizar marcador con cada nueva posición
    LaunchedEffect(livePosition) {
        // A null position leaves the marker wherever it last was.
        if (livePosition == null) return@LaunchedEffect
        val point = GeoPoint(livePosition.first, livePosition.second)
        val marker = markerRef.value
        // Before the factory has run, the marker ref is still null and this update is skipped. The
        // factory itself places the marker from the livePosition current when it runs.
        if (marker != null) {
            marker.position = point
            mapViewRef.value?.controller?.animateTo(point)
            // invalidate makes the MapView redraw its overlays with the marker's new position.
            mapViewRef.value?.invalidate()
        }
    }

    // Turning off the platform default width lets the dialog fill the screen. With
    // decorFitsSystemWindows off, the content also extends under the system bars, and the header
    // and stop button add 48 dp of padding from the top and bottom edges.
    val properties = DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = false
    )

    Dialog(onDismissRequest = onDismiss, properties = properties) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // ── Mapa ──
            AndroidView(
                factory = { ctx ->
                    Configuration.getInstance().load(ctx, ctx.getSharedPreferences("osm_prefs", Context.MODE_PRIVATE))
                    Configuration.getInstance().userAgentValue = ctx.packageName

                    MapView(ctx).apply {
                        // The osmdroid configuration is loaded from the osm_prefs preferences,
                        // with the package name as user agent, just before the MapView is built.
                        // The factory runs once, so later recompositions reuse this view and only
                        // the update lambda runs again.
                        setTileSource(TileSourceFactory.MAPNIK)
                        setMultiTouchControls(true)

                        // Zoom: si ya tenemos posición mostrar cerca (16),
                        // si no empezar lejos y esperar a que llegue GPS (5)
                        val zoom = if (livePosition != null) 16.0 else 5.0
                        controller.setZoom(zoom)
                        // With no position yet, the map centres on a fixed fallback coordinate
                        // until the first update animates to the real fix.
                        val point = if (livePosition != null)
                            GeoPoint(livePosition.first, livePosition.second)
                        else
                            GeoPoint(19.4326, -99.1332)
                        controller.setCenter(point)

                        // Marcador que se actualizará
                        val marker = Marker(this).apply {
                            // A centre-bottom anchor puts the icon's bottom centre on the
                            // coordinate.
                            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                            title = "Ubicación en tiempo real"
                            setIcon(ctx.resources.getDrawable(android.R.drawable.ic_menu_mylocation, null))
                            // Si ya tenemos posición, ponerla
                            if (livePosition != null) {
                                // Without a fix no position is set here; the livePosition effect
                                // sets it on the first update.
                                setPosition(point)
                            }
                        }
                        overlays.add(marker)
                        // Publishing both refs is what lets the livePosition effect, the locate
                        // button and the disposer reach this map later.
                        markerRef.value = marker
                        mapViewRef.value = this
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { mapView ->
                    // Mantener la referencia al MapView actual
                    mapViewRef.value = mapView
                }
            )

            // Cleanup
            DisposableEffect(Unit) {
                // DisposableEffect needs its block to return a DisposableEffectResult, so
                // MapViewDisposer supplies the action run when this dialog content leaves
                // composition. It is handed the ref rather than a captured view.
                MapViewDisposer(mapViewRef)
            }

            // ── Header ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 48.dp, end = 12.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(theme.surface.copy(alpha = 0.92f))
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back arrow closes through the same callback as the dialog's own dismiss
                // request.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = theme.text)
                }
                // weight(1f) takes the leftover width, pushing the locate button to the far end of
                // the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        if (isOwn) "Tu ubicación en vivo" else "Ubicación en tiempo real",
                        color = theme.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The text switches to the secondary text colour once the share has expired.
                    Text(
                        countdownText,
                        color = if (isExpired) theme.textSecondary else theme.primary,
                        fontSize = 12.sp
                    )
                }
                // Centrar en marcador
                IconButton(onClick = {
                    if (livePosition != null) {
                        // Pans to the latest livePosition without changing the zoom. With no
                        // position or no map yet, the tap does nothing.
                        mapViewRef.value?.controller?.animateTo(GeoPoint(livePosition.first, livePosition.second))
                    }
                }) {
                    Icon(Icons.Rounded.MyLocation, null, tint = theme.primary)
                }
            }

            // ── Estado: GPS iniciando (visible si no hay posición aún y no expiró) ──
            if (livePosition == null && !isExpired) {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 20.dp, vertical = 14.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = theme.primary, strokeWidth = 2.dp)
                        Spacer(Modifier.height(8.dp))
                        // An own share waits for the local GPS, while someone else's waits for
                        // their next update.
                        Text(if (isOwn) "Iniciando GPS…" else "Esperando ubicación…", color = Color.White, fontSize = 13.sp)
                    }
                }
            }

            // ── Estado: ubicación expirada (overlay semitransparente) ──
            if (isExpired) {
                // Drawn after the map and header, so it sits above them. It never shows together
                // with the waiting overlay, because that one requires the share not to be expired.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.75f))
                        .padding(horizontal = 20.dp, vertical = 14.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Rounded.Timer, null, modifier = Modifier.size(28.dp), tint = Color.White)
                        Spacer(Modifier.height(6.dp))
                        Text("Ubicación expirada", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // ── Bottom: botón detener (solo si es ubicación propia, activa y no expiró) ──
            if (isOwn && isSharing && !isExpired) {
                // Only the owner of an active, unexpired share sees this button. The tap only
                // calls onDetener and does not close the dialog itself.
                Button(
                    onClick = onDetener,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 48.dp)
                        .height(50.dp),
                    shape = RoundedCornerShape(25.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE53935)
                    )
                ) {
                    Icon(Icons.Rounded.Stop, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Detener ubicación en vivo", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
