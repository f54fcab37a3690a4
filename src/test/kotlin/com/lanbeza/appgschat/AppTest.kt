/*
 * Drives the whole app under Robolectric: each test seeds the session or the server, launches
 * MainActivity through ActivityScenario, then steers its Compose UI by visible text, content
 * descriptions and clickable nodes. Waiting goes through esperar, and ver also advances the main
 * looper 50 ms per check so the activity's frames and delayed work run. The running view model is
 * fetched from the activity with ViewModelProvider, both to drive it directly and, before each
 * close, to add it to t.vms. Checks look at screen text, posted notifications, server records and
 * view model state.
 */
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
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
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

/** The app from its start: MainActivity as Android creates it, on the stub server. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val t = Telefonos()
    /**
     * An empty rule, because ActivityScenario launches the activity; the rule is used only to find
     * and act on nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Stays null in tests that never launch the app, such as the muted-push test, so the safe
     * calls in cerrar skip it.
     */
    private var escenario: ActivityScenario<MainActivity>? = null

    @After fun cerrar() {
        // The view model is read while the activity is still alive, before close destroys it.
        escenario?.onActivity { t.vms += ViewModelProvider(it)[GasuriViewModel::class.java] }
        escenario?.close()
        t.cerrar()
    }

    private fun abrir(intent: Intent = Intent(t.app, MainActivity::class.java)) {
        escenario = ActivityScenario.launch(intent)
    }

    /** Closes the app (its view model ends) and starts it again with [intent]. */
    private fun reiniciar(intent: Intent = Intent(t.app, MainActivity::class.java)) {
        // Closing clears the activity's view model store, so the relaunch builds a new
        // GasuriViewModel; the old one is collected first, as in cerrar.
        escenario?.onActivity { t.vms += ViewModelProvider(it)[GasuriViewModel::class.java] }
        escenario?.close()
        abrir(intent)
    }

    /**
     * onActivity runs the block synchronously on the main thread, so vm is set before the return;
     * ViewModelProvider hands back the instance the activity already holds.
     */
    private fun vm(): GasuriViewModel { lateinit var vm: GasuriViewModel; escenario!!.onActivity { vm = ViewModelProvider(it)[GasuriViewModel::class.java] }; return vm }

    /** Hub → menu (the button after search) → settings → [pagina]. */
    private fun abrirAjustes(pagina: String, ajustes: String = "Ajustes") {
        // Index 1 picks the second clickable node on the hub, so this depends on the hub's node
        // order.
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.onNodeWithText(ajustes).performClick()
        // The page entry may lie below the visible part of settings, hence the scroll.
        compose.onNodeWithText(pagina).performScrollTo().performClick()
    }

    private fun idioma(): String { var l = ""; escenario!!.onActivity { l = it.resources.configuration.locales[0].language }; return l }

    /** A text from the client phone [de] to the app's number 5510000001; the text is also its message id. */
    private fun escribe(de: String, texto: String) = t.enviar(de, JSONObject().put("type", "user_msg").put("to", "5510000001")
        .put("messageId", texto).put("content", texto).put("mediaType", "TEXTO").put("timestamp", System.currentTimeMillis()))

    private fun atras() = escenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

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
        // The ten digits typed are stored with the +52 prefix, while the server's token map is
        // keyed without it.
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
        escribe("5510000002", "hola desde B")
        ver("hola desde B")
        compose.onNodeWithText("hola desde B").performClick()
        // The chat screen shows the conversation and its input.
        esperar { compose.onAllNodes(hasText("hola desde B")).fetchSemanticsNodes().size == 1 }
        ver("Escribe un mensaje")
    }

    @Test
    fun notificacionDeMensajeAbreEseChat() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        // The service is built and created on its own, so its push handling runs without any
        // activity.
        val servicio = Robolectric.buildService(GasuriFirebaseService::class.java).create().get()
        servicio.onMessageReceived(RemoteMessage(mapOf("type" to "user_msg", "from" to "5510000002", "title" to "Beto", "body" to "¿vienes?")))
        val nm = t.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted; the Intent saved in its
        // PendingIntent then launches the app as a tap would.
        val intent = shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent
        assertEquals("5510000002", intent.getStringExtra("open_chat"))
        abrir(intent)
        ver("Escribe un mensaje")
        ver("5510000002")
    }

    @Test
    fun delPerfilDesdeElChatMensajeAbreEseMismoChat() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        // The chat is opened with a spaced number to check that it survives the round trip through
        // the profile.
        abrir(Intent(t.app, MainActivity::class.java).putExtra("open_chat", "55 1000 0002"))
        ver("Escribe un mensaje")
        // The chat's header opens the contact's profile; its "Mensaje" opens the chat again, with the same number.
        compose.onNodeWithText("55 1000 0002").performClick()
        ver("Mensaje")
        compose.onNodeWithText("Mensaje").performClick()
        // Waits until no node reads exactly Mensaje, meaning the profile screen has gone.
        esperar { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); compose.onAllNodes(hasText("Mensaje")).fetchSemanticsNodes().isEmpty() }
        ver("55 1000 0002")
        // The number must not come back form-encoded, where 55 1000 0002 would turn into
        // 55+1000+0002.
        assertTrue(compose.onAllNodes(hasText("55+1000+0002")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun colgarLaLlamadaGrupalVuelveAlChatDelGrupo() {
        t.telefono("5510000001").crearGrupo("GROUP_1", "Amigos", listOf(ContactEntity("5510000002", "B")), "")
        t.cliente("5510000002")
        // open_chat with the group id opens the group chat directly.
        abrir(Intent(t.app, MainActivity::class.java).putExtra("open_chat", "GROUP_1"))
        ver("2 miembros")
        compose.onNodeWithContentDescription("Videollamada").performClick()
        // Picks the member in the call dialog, then starts the call.
        compose.onNodeWithText("B").performClick()
        compose.onNodeWithText("Llamar").performClick()
        ver("Altavoz")
        // The red hang-up button is the last control.
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        // Twenty steps of 100 ms move the main looper 2 s ahead so the follow-up work of hanging
        // up runs.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        ver("2 miembros")
        assertTrue(compose.onAllNodes(hasText("Altavoz")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun eliminarParaTodosNoDejaElTextoEnLaListaDeChats() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        val b = t.telefono("5510000002", slot = 1)
        abrir()
        ver("Chats")
        b.enviarMensajeMedia("5510000001", MensajeTipo.TEXTO, "Mensaje equivocado, ignóralo")
        ver("Mensaje equivocado")
        // single() also checks that exactly one message was exchanged before it is deleted for
        // everyone.
        b.eliminarParaTodos("5510000001", Telefonos.mensajes(b, "5510000001").single().messageId)
        ver("Mensaje eliminado")
        assertTrue(compose.onAllNodes(hasText("equivocado", substring = true)).fetchSemanticsNodes().isEmpty())
        // The sender's own preview must show the replacement text too.
        esperar { b.chatPreviews.value["5510000001"]?.content == "Mensaje eliminado" }
    }

    @Test
    fun pushDeUnContactoSilenciadoNoSeNotifica() {
        val a = t.telefono("5510000001")
        a.agregarContacto("5510000003", "C")
        esperar { a.contactos.value.isNotEmpty() }
        a.silenciarChat("5510000003", -1)
        // The contact must be muted in the stored data before the push arrives.
        esperar { !a.contactos.value.single().notificacionesActivas }
        val servicio = Robolectric.buildService(GasuriFirebaseService::class.java).create().get()
        val nm = shadowOf(t.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The sender carries the +52 prefix while the contact was added without it, and it must
        // still match the muted contact.
        servicio.onMessageReceived(RemoteMessage(mapOf("type" to "user_msg", "from" to "+525510000003", "title" to "C", "body" to "¿sigues ahí?")))
        assertTrue(nm.allNotifications.isEmpty())
        // Calls from the muted contact and messages from others still ring.
        servicio.onMessageReceived(RemoteMessage(mapOf("type" to "call_invite", "from" to "5510000003", "title" to "C", "body" to "Llamada")))
        servicio.onMessageReceived(RemoteMessage(mapOf("type" to "user_msg", "from" to "5510000002", "title" to "B", "body" to "hola")))
        // Exactly two: the call from the muted contact and the message from the other number.
        assertEquals(2, nm.allNotifications.size)
    }

    @Test
    fun notificacionConLaAppAbiertaAbreSuChatEncima() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        t.cliente("5510000002"); t.cliente("5510000003")
        abrir(Intent(t.app, MainActivity::class.java).putExtra("open_chat", "5510000002"))
        ver("5510000002")
        escribe("5510000003", "Trae el pastel")
        // The first message must reach the view model before the new intent arrives.
        esperar { Telefonos.mensajes(vm(), "5510000003").isNotEmpty() }
        escenario!!.onActivity {
            // callActivityOnNewIntent delivers the intent to the running activity, as a
            // notification tap does while the app is open.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(t.app, MainActivity::class.java).putExtra("open_chat", "5510000003"))
        }
        ver("5510000003")
        // The chat on top shows its messages and new ones; back on the first chat, its new messages show too.
        ver("Trae el pastel")
        escribe("5510000003", "Y las velas")
        ver("Y las velas")
        atras()
        ver("5510000002")
        // Back must remove the top chat, leaving no node with its number.
        esperar { compose.onAllNodes(hasText("5510000003")).fetchSemanticsNodes().isEmpty() }
        escribe("5510000002", "Ya voy en camino")
        ver("Ya voy en camino")
    }

    @Test
    fun personalidadElegidaSeGuardaYMoldeaLasRespuestas() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        abrir()
        ver("Chats")
        abrirAjustes("Personalidad de Gasuri")
        compose.onNodeWithText("Formal").performClick()
        // After a restart the choice holds and goes with each query.
        reiniciar()
        val vm = vm()
        // The restarted view model must be connected before a session is requested.
        esperar { vm.connectionState.value == ConnectionState.Connected }
        val sesion = vm.requestNewGasuriSession()!!
        esperar { vm.gasuriSessions.value.isNotEmpty() }
        vm.enviarMensajeMedia(sesion, MensajeTipo.TEXTO, "hola asistente")
        // The reply must match this exact text, which depends on the personality saved before the
        // restart.
        esperar { Telefonos.mensajes(vm, sesion).any { it.content == "(2) ASISTENTE HOLA" } }
    }

    @Test
    fun idiomaInglesSeAplicaYSeQuedaAlReiniciar() {
        SessionManager(t.app).savePhoneNumber("5510000001")
        abrir()
        ver("Chats")
        esperar { vm().miPerfil.value != null }
        abrirAjustes("Idioma")
        compose.onNodeWithText("English").performClick()
        // The choice is checked on the activity's configuration, not only on its labels.
        esperar { idioma() == "en" }
        atras()
        ver("Settings")
        reiniciar()
        // After the restart the hub reads in English, so the menu entry is found as Settings while
        // the page keeps the name Idioma.
        ver("Calls")
        abrirAjustes("Idioma", ajustes = "Settings")
        compose.onNodeWithText("Español").performClick()
        esperar { idioma() == "es" }
        atras()
        ver("Ajustes")
    }

    @Test
    fun segundoPerfilSeUsaYSeVuelveAlPrincipal() {
        val sesion = SessionManager(t.app)
        sesion.savePhoneNumber("5510000001")
        sesion.savePhoneNumber2("5520000000")
        abrir()
        ver("Chats")
        abrirAjustes("Segundo perfil")
        compose.onNodeWithText("Usar el segundo número 5520000000").performClick()
        // Choosing the number starts another activity; the intent it started is relaunched as the
        // app would be.
        reiniciar(shadowOf(t.app).nextStartedActivity)
        ver("Chats")
        // The server must register the second number before the active number is checked.
        esperar { "5520000000" in t.servidor.registered }
        assertEquals("5520000000", vm().miNumero)
        abrirAjustes("Segundo perfil")
        compose.onNodeWithText("Usar el número principal 5510000001").performClick()
        reiniciar(shadowOf(t.app).nextStartedActivity)
        ver("Chats")
        assertEquals("5510000001", vm().miNumero)
        assertEquals(0, sesion.getActiveSlot())
    }
}
