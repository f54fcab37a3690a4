package com.lanbeza.appgschat

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.lanbeza.appgschat.stubserver.StubChatServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared fixture: the stub chat server on a free loopback port, the app pointed at it, and phones:
 * view models with their own number and database slot, or plain websocket clients.
 */
class Telefonos {
    val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Only otroServidor replaces the server.
     */
    var servidor = StubChatServer().start()
        private set
    val vms = mutableListOf<GasuriViewModel>()
    private val sockets = mutableMapOf<String, WebSocket>()

    init {
        // The view model factory keeps the first test's Application in a static; activities of this test get this one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // The app takes its server address from this property.
        System.setProperty("gasuri.server", servidor.wsBase)
        // Screens are hosted in a plain ComponentActivity, which the app's manifest does not declare.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    /** A new server in place of the stopped one; the app follows the setting when it reconnects. */
    fun otroServidor(): Telefonos {
        servidor = StubChatServer().start()
        System.setProperty("gasuri.server", servidor.wsBase)
        return this
    }

    /** A phone as the app builds it: the view model reads its number and slot from the session. */
    fun telefono(numero: String, slot: Int = 0): GasuriViewModel {
        val sesion = SessionManager(app)
        // Slot 0 stores the first number; any other slot stores the second.
        if (slot == 0) sesion.savePhoneNumber(numero) else sesion.savePhoneNumber2(numero)
        sesion.saveActiveSlot(slot)
        // The view model reads the active slot while it is built. Setting 0 back afterwards keeps
        // later phones and screens from inheriting this slot.
        val vm = GasuriViewModel(app)
        sesion.saveActiveSlot(0)
        vms += vm
        // Returns only once connected, so tests can send right away.
        esperar { vm.connectionState.value == ConnectionState.Connected }
        return vm
    }

    /** A phone that is only a websocket client; it keeps every packet it receives. */
    fun cliente(numero: String): MutableList<JSONObject> {
        // The listener adds from OkHttp's thread while the test reads, hence a thread-safe list.
        val recibidos = CopyOnWriteArrayList<JSONObject>()
        val abierto = java.util.concurrent.CountDownLatch(1)
        sockets[numero] = OkHttpClient().newWebSocket(Request.Builder().url("${servidor.wsBase}/ws/$numero").build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) { abierto.countDown() }
            override fun onMessage(webSocket: WebSocket, text: String) { recibidos += JSONObject(text) }
        })
        // Returns only after the socket has opened.
        abierto.await()
        return recibidos
    }

    /** Sends a packet from a plain client phone, as that phone. */
    fun enviar(numero: String, paquete: JSONObject) {
        // put sets "from" on the caller's object itself before sending.
        sockets.getValue(numero).send(paquete.put("from", numero).toString())
    }

    fun cerrar() {
        // Cancel first, then wait for completion, then close the databases. Closing earlier would
        // cut off Room work still running.
        vms.forEach { it.viewModelScope.cancel() }
        // Room work still running for them ends before their databases close.
        esperar { vms.all { it.viewModelScope.coroutineContext[Job]!!.isCompleted } }
        sockets.values.forEach { it.cancel() }
        servidor.stop()
        // Slots 0 to 2 cover every slot the tests use.
        for (slot in 0..2) AppDatabase.closeSlot(slot)
        // Cleared so a later fixture starts from its own setting.
        System.clearProperty("gasuri.server")
    }

    companion object {
        /** The messages of a chat as the phone's database holds them. */
        fun mensajes(vm: GasuriViewModel, chat: String) = runBlocking { vm.messagesDao.getMessagesForChat(chat).first() }

        /** Runs the main looper until [condicion] holds ([ms] at most). */
        fun esperar(ms: Long = 10_000, condicion: () -> Boolean) {
            // Checked after each idle of the main looper, with a 20 ms pause for background
            // threads. If the condition never holds within ms, the test fails.
            val limite = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < limite) {
                // Runs work posted to the main thread, which Robolectric does not run on its own.
                shadowOf(Looper.getMainLooper()).idle()
                if (condicion()) return
                Thread.sleep(20)
            }
            fail("la condición no se cumplió")
        }
    }
}

