/*
 * Handles Firebase Cloud Messaging pushes and token changes. Each push becomes either an
 * incoming-call notification or a per-chat message notification. onMessageReceived takes type,
 * sender and text from the data payload, with notification fields winning for the text. It routes
 * call invites to the calls channel and drops messages from muted contacts. Token registration
 * shares the fcm_token entry in gasuri_prefs: onNewToken clears it, registrarTokenEnServidor posts
 * the token, and the entry is written only after the server accepts it.
 */
package com.lanbeza.appgschat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Servicio FCM para Gasuri Chat.
 * Maneja mensajes asincrónicos (llamadas, mensajes) y actualización de token.
 */
class GasuriFirebaseService : FirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID       = "gasuri_chat"
        private const val CHANNEL_CALLS_ID = "gasuri_calls"
        /**
         * Fixed id, so a newer call notification replaces the previous one instead of stacking.
         */
        private const val CALL_NOTIF_ID    = 8001
        const val PREF_FCM_TOKEN = "fcm_token"

        fun obtenerToken(onToken: (String) -> Unit) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("GasuriFCM", "Token FCM no disponible: ${task.exception}")
                        return@addOnCompleteListener
                    }
                    // Runs only on success; failures are just logged and onToken is never called.
                    onToken(task.result)
                }
        }

        fun registrarTokenEnServidor(context: Context, phone: String, token: String) {
            val serverUrl = GasuriViewModel.WS_BASE
                .replaceFirst("ws://","http://")
                .replaceFirst("wss://","https://")
            val prefs = context.getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE)
            val ultimoToken = prefs.getString(PREF_FCM_TOKEN, "")
            // Skips the request when this token equals the last one the server accepted.
            if (ultimoToken == token) return
            // execute() blocks, so the call runs on a new thread, with a fresh client each time.
            Thread {
                try {
                    val body = FormBody.Builder()
                        .add("phone", phone).add("token", token).build()
                    val req = Request.Builder()
                        .url("$serverUrl/register_fcm_token").post(body).build()
                    OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build().newCall(req).execute().use { resp ->
                            if (resp.isSuccessful) {
                                // Cached only on a 2xx response, so a failed attempt is retried on
                                // the next call with this token.
                                prefs.edit().putString(PREF_FCM_TOKEN, token).apply()
                                Log.d("GasuriFCM", "Token FCM registrado ✓")
                            }
                        }
                } catch (e: Exception) { Log.e("GasuriFCM", "Error registrando token: ${e.message}") }
            }.start()
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("GasuriFCM", "Nuevo token FCM: $token")
        // Clears the cache first so the equality check in registrarTokenEnServidor cannot skip
        // this token.
        getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE)
            .edit().putString(PREF_FCM_TOKEN, "").apply()
        val miNumero = getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE)
            .getString("mi_numero","") ?: ""
        // Without a saved own number nothing is sent now; the cleared cache lets a later call send
        // it.
        if (miNumero.isNotBlank()) registrarTokenEnServidor(this, miNumero, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d("GasuriFCM", "Push recibido: ${message.data}")
        val data  = message.data
        // Missing type means a normal message; chatId falls back to the sender.
        val tipo  = data["type"] ?: "user_msg"
        val from  = data["from"] ?: ""
        val chatId= data["chatId"] ?: from
        val titulo= message.notification?.title ?: data["title"] ?: "Gasuri Chat"
        val cuerpo= message.notification?.body  ?: data["body"]  ?: "Nuevo mensaje"
        when {
            // Call invites are shown even for muted contacts, because the mute check comes second.
            tipo.contains("call_invite") -> mostrarNotificacionLlamada(titulo, cuerpo, from)
            silenciado(from) -> Log.d("GasuriFCM", "Chat silenciado: $from")
            else -> mostrarNotificacionMensaje(titulo, cuerpo, chatId)
        }
    }

    /** Contacto con las notificaciones silenciadas en la base del slot activo (número exacto o últimos 10 dígitos). */
    private fun silenciado(from: String): Boolean {
        // Match on the last 10 digits, e.g. "+1 (555) 010-2030" gives 5550102030.
        val diez = from.filter { it.isDigit() }.takeLast(10)
        // A sender with no digits is never treated as muted.
        if (diez.isEmpty()) return false
        val dao = AppDatabase.getInstance(this, SessionManager(this).getActiveSlot()).contactsDao()
        // runBlocking waits for the suspend queries on this thread; exact number first, then last
        // ten. An unknown contact is not muted, since null == false is false.
        return runBlocking { dao.getContact(from) ?: dao.getContactByLastTen(diez) }?.notificacionesActivas == false
    }

    private fun mostrarNotificacionMensaje(titulo: String, cuerpo: String, chatId: String) {
        inicializarCanales()
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity instead of
        // stacking a new one.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("open_chat", chatId)
        }
        // chatId's hash as request code and id gives each chat one replaceable notification;
        // FLAG_UPDATE_CURRENT refreshes the extras.
        val pi = PendingIntent.getActivity(this, chatId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // setSound and setPriority matter only before Android 8; after that the channel's sound
        // and importance apply.
        val sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(chatId.hashCode(),
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(titulo)
                .setContentText(cuerpo).setStyle(NotificationCompat.BigTextStyle().bigText(cuerpo))
                .setAutoCancel(true).setSound(sonido)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi).build())
    }

    private fun mostrarNotificacionLlamada(titulo: String, cuerpo: String, from: String) {
        inicializarCanales()
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("incoming_call", true)
        }
        // The +9000 offset keeps this request code apart from a message notification's code for
        // the same string.
        val pi = PendingIntent.getActivity(this, from.hashCode() + 9000, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(CALL_NOTIF_ID,
            NotificationCompat.Builder(this, CHANNEL_CALLS_ID)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(titulo)
                .setContentText(cuerpo).setAutoCancel(true).setSound(sonido)
                .setVibrate(longArrayOf(0,500,200,500,200,500))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(pi, true).setContentIntent(pi).build())
    }

    private fun inicializarCanales() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Created only when missing, because an app cannot change a channel's sound or importance
        // later.
        if (nm.getNotificationChannel(CHANNEL_ID) == null)
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                "Gasuri Chat", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Mensajes de Gasuri Chat"; enableLights(true); enableVibration(true) })
        if (nm.getNotificationChannel(CHANNEL_CALLS_ID) == null)
            nm.createNotificationChannel(NotificationChannel(CHANNEL_CALLS_ID,
                "Llamadas Gasuri", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Llamadas entrantes de Gasuri"; enableLights(true); enableVibration(true)
                // Ringtone sound with ringtone usage makes calls ring like phone calls instead of
                // message tones.
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()) })
    }
}
