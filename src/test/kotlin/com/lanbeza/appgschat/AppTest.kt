package com.lanbeza.appgschat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.messaging.RemoteMessage
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app from its start: MainActivity as Android creates it, on the stub server (issues 8, 9). */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val t = Telefonos()
    @get:Rule val compose = createEmptyComposeRule()
    private var escenario: ActivityScenario<MainActivity>? = null

    @After fun cerrar() {
        escenario?.onActivity { t.vms += ViewModelProvider(it)[GasuriViewModel::class.java] }
        escenario?.close()
        t.cerrar()
    }

    private fun abrir(intent: Intent = Intent(t.app, MainActivity::class.java)) {
        escenario = ActivityScenario.launch(intent)
    }

    // The activity's own frames come from the main looper's clock, which only moves when told to.
    private fun ver(texto: String) = esperar { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun sinNumeroEntraPorLoginYLlegaAlHubConElTokenRegistrado() {
        abrir()
        ver("Enviar código")
        compose.onNodeWithText("Teléfono").performTextInput("5510000001")
        compose.onNodeWithText("Enviar código").performClick()
        compose.onNodeWithText("Código de 6 dígitos").performTextReplacement(PhoneAuthProvider.lastCode!!)
        compose.onNodeWithText("Verificar").performClick()
        ver("Chats")
        assertEquals("+525510000001", SessionManager(t.app).getPhoneNumber())
        // After login the push token reaches the server.
        esperar { t.servidor.fcmTokens.containsKey("5510000001") }
    }

    @Test
    fun conNumeroAbreElHubYUnChatRecibidoSeAbre() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        abrir()
        ver("Chats")
        t.cliente("5510000002")
        t.enviar("5510000002", JSONObject().put("type", "user_msg").put("to", "5510000001").put("messageId", "m1")
            .put("content", "hola desde B").put("mediaType", "TEXTO").put("timestamp", System.currentTimeMillis()))
        ver("hola desde B")
        compose.onNodeWithText("hola desde B").performClick()
        // The chat screen shows the conversation and its input.
        esperar { compose.onAllNodes(hasText("hola desde B")).fetchSemanticsNodes().size == 1 }
        ver("Escribe un mensaje")
    }

    @Test
    fun notificacionDeMensajeAbreEseChat() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        val servicio = Robolectric.buildService(GasuriFirebaseService::class.java).create().get()
        servicio.onMessageReceived(RemoteMessage(mapOf("type" to "user_msg", "from" to "5510000002", "title" to "Beto", "body" to "¿vienes?")))
        val nm = t.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent
        assertEquals("5510000002", intent.getStringExtra("open_chat"))
        abrir(intent)
        ver("Escribe un mensaje")
        ver("5510000002")
    }

    @Test
    fun colgarLaLlamadaGrupalVuelveAlChatDelGrupo() {
        t.telefono("5510000001").crearGrupo("GROUP_1", "Amigos", listOf(ContactEntity("5510000002", "B")), "")
        t.cliente("5510000002")
        abrir(Intent(t.app, MainActivity::class.java).putExtra("open_chat", "GROUP_1"))
        ver("2 miembros")
        compose.onNodeWithContentDescription("Videollamada").performClick()
        compose.onNodeWithText("B").performClick()
        compose.onNodeWithText("Llamar").performClick()
        ver("Altavoz")
        // The red hang-up button is the last control.
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        ver("2 miembros")
        assertTrue(compose.onAllNodes(hasText("Altavoz")).fetchSemanticsNodes().isEmpty())
    }
}
