/*
 * Runs a foreground service that shares the device location live until a set expiry time. An
 * ACTION_START intent stores the share id, recipient, chat id and expiry, posts an ongoing
 * notification, registers a location listener that publishes each fix to LocationShareBus, and
 * starts a countdown coroutine. The countdown refreshes the notification's remaining time every
 * ten seconds and stops the service once the expiry passes. ACTION_STOP, including the
 * notification's stop button, ends it early.
 */
package com.lanbeza.appgschat

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GasuriLocationService : Service() {

    companion object {
        const val ACTION_START  = "com.lanbeza.appgschat.ACTION_START_LIVE_LOC"
        const val ACTION_STOP   = "com.lanbeza.appgschat.ACTION_STOP_LIVE_LOC"
        const val EXTRA_SHARE_ID   = "shareId"
        const val EXTRA_TO         = "to"
        const val EXTRA_CHAT_ID    = "chatId"
        const val EXTRA_EXPIRES_AT = "expiresAt"
        const val CHANNEL_ID = "gasuri_location_live"
        const val NOTIF_ID   = 9001
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the others. The scope is cancelled in
     * both detener and onDestroy, and it is never recreated.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var shareId   = ""
    private var to        = ""
    private var chatId    = ""
    /**
     * Epoch milliseconds. It is 0 when the extra is missing, so the countdown loop exits at once
     * and the service stops.
     */
    private var expiresAt = 0L
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null
    private var contador: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        crearCanalNotificacion()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // If any of the three string extras is missing, the service stops and returns
                // before it posts a notification or requests location.
                shareId   = intent.getStringExtra(EXTRA_SHARE_ID) ?: run { detener(); return START_NOT_STICKY }
                to        = intent.getStringExtra(EXTRA_TO)        ?: run { detener(); return START_NOT_STICKY }
                chatId    = intent.getStringExtra(EXTRA_CHAT_ID)   ?: run { detener(); return START_NOT_STICKY }
                expiresAt = intent.getLongExtra(EXTRA_EXPIRES_AT, 0L)

                val restante = (expiresAt - System.currentTimeMillis()) / 1000
                android.util.Log.d("GasuriLocSvc", "Iniciando live location shareId=$shareId, expira en ${restante}s")

                // The fields are set before this line, so the first notification shows the correct
                // remaining time.
                startForeground(NOTIF_ID, construirNotificacion())
                iniciarGPS()
                iniciarContador()
            }
            ACTION_STOP -> {
                android.util.Log.d("GasuriLocSvc", "Deteniendo por ACTION_STOP")
                detener()
                return START_NOT_STICKY
            }
        }
        // A null intent or an unknown action also ends here. A sticky restart delivers a null
        // intent, which matches neither branch and starts neither GPS nor the countdown.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        android.util.Log.d("GasuriLocSvc", "onDestroy")
        pararGPS()
        serviceScope.cancel()
    }

    // ── GPS ───────────────────────────────────────────────────
    @SuppressLint("MissingPermission")
    private fun iniciarGPS() {
        // A new start replaces the listener of the share that was running.
        pararGPS()
        try {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // The listener reads the fields each time a fix arrives, so it always publishes the
            // values from the latest start.
            locationListener = LocationListener { location ->
                android.util.Log.d("GasuriLocSvc", "📍 ${location.latitude}, ${location.longitude}")
                // Publicar al bus
                LocationShareBus.publish(LocationLivePacket(
                    shareId  = shareId,
                    from     = to,
                    chatId   = chatId,
                    latitude  = location.latitude,
                    longitude = location.longitude
                ))
            }

            // GPS is preferred and the network provider is the fallback. If neither is enabled,
            // the method returns without registering the listener, but the countdown still runs.
            val provider = when {
                locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)     -> LocationManager.GPS_PROVIDER
                locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                else -> { android.util.Log.w("GasuriLocSvc", "No hay proveedor de ubicación disponible"); return }
            }

            locationManager?.requestLocationUpdates(
                provider,
                3000L,  // cada 3 segundos
                5f,     // o cada 5 metros
                locationListener!!
            )
            android.util.Log.d("GasuriLocSvc", "GPS iniciado con proveedor: $provider")
        } catch (e: Exception) {
            android.util.Log.e("GasuriLocSvc", "Error iniciando GPS: ${e.message}")
        }
    }

    private fun pararGPS() {
        try {
            // Errors during removal are ignored. The fields are cleared anyway, so the next start
            // begins from nothing.
            locationListener?.let { locationManager?.removeUpdates(it) }
        } catch (_: Exception) {}
        locationListener = null
        locationManager  = null
    }

    // ── Contador ─────────────────────────────────────────────
    private fun iniciarContador() {
        // Only one countdown runs: a new start replaces the earlier one.
        contador?.cancel()
        contador = serviceScope.launch {
            // The check runs before each delay. With expiry 25 s away, updates happen at 10, 20
            // and 30 s, and then the service stops, up to 10 s after the expiry.
            while (System.currentTimeMillis() < expiresAt) {
                delay(10_000)
                actualizarNotificacion()
            }
            android.util.Log.d("GasuriLocSvc", "Tiempo expirado — deteniendo servicio")
            // Runs on the main thread. Calling detener cancels this coroutine's own scope, so this
            // is its last step.
            withContext(Dispatchers.Main) { detener() }
        }
    }

    private fun detener() {
        pararGPS()
        serviceScope.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    // ── Notificación ─────────────────────────────────────────
    private fun crearCanalNotificacion() {
        // A low-importance channel without vibration or lights. It is created in onCreate, so it
        // exists before startForeground uses CHANNEL_ID.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Ubicación en tiempo real",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Activo mientras compartes tu ubicación GPS"
            setShowBadge(false)
            enableVibration(false)
            enableLights(false)
        }
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(channel)
    }

    private fun construirNotificacion(): Notification {
        // Negative values clamp to 0. For example, 125000 ms gives mins 2 and segs 5, shown as "2
        // min 05 s", while 45000 ms shows "45s".
        val restante = (expiresAt - System.currentTimeMillis()).coerceAtLeast(0L)
        val mins = restante / 60_000
        val segs = (restante % 60_000) / 1000
        val tiempoStr = if (mins > 0) "${mins} min ${segs.toString().padStart(2,'0')} s" else "${segs}s"

        // Sends ACTION_STOP back to this service. Its request code 0 differs from the open
        // intent's 1, so the two PendingIntents stay separate.
        val stopIntent = PendingIntent.getService(
            this, 0,
            Intent(this, GasuriLocationService::class.java).apply { action = ACTION_STOP },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // This is null when the package has no launch activity. In that case tapping the
        // notification opens nothing.
        val openIntent = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 1, it, PendingIntent.FLAG_IMMUTABLE)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("📍 Compartiendo ubicación")
            .setContentText("Expira en $tiempoStr")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(openIntent)
            .addAction(android.R.drawable.ic_delete, "Detener", stopIntent)
            .build()
    }

    /**
     * Posting with the same NOTIF_ID replaces the foreground notification in place. Failures are
     * ignored, so a failed refresh does not end the countdown.
     */
    private fun actualizarNotificacion() {
        try {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(NOTIF_ID, construirNotificacion())
        } catch (_: Exception) {}
    }
}
