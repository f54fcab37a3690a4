// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service that needs Google's servers.
// The token is made on the device and kept for the process; a RemoteMessage is built with its constructor and handed
// to the service's onMessageReceived, as the push service would deliver it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Fixed for the process here; Firebase can refresh the token and then calls onNewToken.
     */
    val token = Task<String>("fcm-" + UUID.randomUUID(), null)

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
