/*
 * Renders PantallaPrincipalGasuri and some of its parts inside an empty ComponentActivity and
 * checks what the user sees. It covers a harness phone sending text, images, reactions, group
 * changes, a Gasuri question and live location. The other side is either a second phone whose view
 * model is read directly, or a t.cliente record searched for what the server relayed. On-screen
 * text is awaited through verTexto, which polls Compose semantics for up to 10 s, while state
 * outside Compose goes through esperar. The voice-note and location-viewer tests use no phone,
 * only composables and the Compose clock.
 */
package com.lanbeza.appgschat

import android.Manifest
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The chat screen with a contact, a group and a Gasuri session, through the stub server. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    /**
     * The harness for phones, clients and the stub server, closed by cerrar after every test.
     */
    private val t = Telefonos()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val numA = "5510000001"
    private val numB = "5510000002"

    @After fun cerrar() = t.cerrar()

    /**
     * Opens the chat with chatId for the given phone; the navigation and call callbacks do nothing
     * because each test stays on this screen.
     */
    private fun abrir(vm: GasuriViewModel, chat: String) = compose.setContent {
        PantallaPrincipalGasuri(viewModel = vm, chatId = chat, onVolver = {}, onAbrirPerfil = {}, onIniciarLlamada = { _, _ -> })
    }

    /**
     * Polls until at least one node shows the text, matched whole unless substring is true; after
     * 10 s waitUntil fails the test.
     */
    private fun verTexto(texto: String, substring: Boolean = false) = compose.waitUntil(10_000) { compose.onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The message field is the editable node carrying the text "Escribe un mensaje…" while still
     * empty.
     */
    private fun escribir(texto: String) = compose.onNode(hasSetTextAction() and hasText("Escribe un mensaje…")).performTextInput(texto)

    @Test
    fun textoEnviadoSeMuestraYLlegaAlOtroTelefono() {
        val a = t.telefono(numA)
        // No chat screen runs for B; b only records what reaches B's number.
        val b = t.cliente(numB)
        abrir(a, numB)
        escribir("hola B")
        compose.onNodeWithContentDescription("Enviar").performClick()
        verTexto("hola B")
        // The sent text must reach B as a user_msg with the same content.
        esperar { b.any { it.optString("type") == "user_msg" && it.optString("content") == "hola B" } }
    }

    @Test
    fun textoVacioNoSeEnvia() {
        val a = t.telefono(numA)
        abrir(a, numB)
        // With only blanks typed, the send button must not exist, so nothing can be sent.
        escribir("   ")
        compose.onNodeWithContentDescription("Enviar").assertDoesNotExist()
    }

    @Test
    fun mensajeDelOtroTelefonoApareceYSeReacciona() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        abrir(a, numB)
        // B sends through its own view model, and A's open screen must show the message.
        b.enviarMensajeMedia(numA, MensajeTipo.TEXTO, "hola A")
        verTexto("hola A")
        // A long press brings up the reactions; picking 👍 must show "👍 1" on the screen.
        compose.onNodeWithText("hola A").performTouchInput { longClick() }
        compose.onNodeWithText("👍").performClick()
        verTexto("👍 1")
    }

    @Test
    fun imagenElegidaSeMuestraYSeSube() {
        val a = t.telefono(numA)
        val b = t.cliente(numB)
        abrir(a, numB)
        // Six bytes that open with a PNG header are enough for this path; the file is not a full
        // image.
        val png = File(t.app.cacheDir, "foto.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2)) }
        // enviarImagenGaleria suspends, so it runs to completion here before the UI is checked.
        runBlocking { enviarImagenGaleria(t.app, Uri.fromFile(png), a, numB) }
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Imagen")).fetchSemanticsNodes().isNotEmpty() }
        // B must get an IMAGEN message whose mediaPath is an http URL, not the local file path.
        esperar { b.any { it.optString("mediaType") == "IMAGEN" && it.optString("mediaPath").startsWith("http") } }
        // The stub server's data directory must hold the uploaded file with its .png ending.
        assertTrue(t.servidor.dataDir.listFiles()!!.any { it.name.endsWith(".png") })
    }

    @Test
    fun enGrupoAgregarMiembroPorNumeroMuestraElAviso() {
        val a = t.telefono(numA)
        // The number to add gets a client first, so the check by number has someone to find.
        t.cliente("5510000003")
        a.crearGrupo("GROUP_1", "Amigos", listOf(ContactEntity(numB, "B")), "")
        abrir(a, "GROUP_1")
        // The creation notice confirms the group chat has loaded before the group name is tapped.
        verTexto("Creaste el grupo \"Amigos\"")
        compose.onNodeWithText("Amigos").performClick()
        // The leading space is part of the button text as matched here.
        compose.onNodeWithText(" Agregar miembro").performClick()
        compose.onNode(hasSetTextAction() and hasText("Número")).performTextInput("5510000003")
        compose.onNodeWithText("Verificar").performClick()
        // "Agregar" is only looked for once the verification has answered.
        verTexto("Agregar")
        compose.onNodeWithText("Agregar").performClick()
        verTexto("5510000003 agregado")
    }

    @Test
    fun llamadaGrupalEmpiezaAntesDeIrASuPantalla() {
        val a = t.telefono(numA)
        a.crearGrupo("GROUP_1", "Amigos", listOf(ContactEntity(numB, "B")), "")
        // The call callback records the group id and video flag, and whether groupCallState
        // already existed when the callback ran.
        var llamada: Pair<String, Boolean>? = null
        var enCurso = false
        compose.setContent {
            PantallaPrincipalGasuri(a, "GROUP_1", {}, {}) { id, video -> llamada = id to video; enCurso = a.groupCallState.value != null }
        }
        // "2 miembros" counts A and B once the group has loaded.
        verTexto("2 miembros")
        compose.onNodeWithContentDescription("Videollamada").performClick()
        // B is chosen in the member picker before Llamar is tapped.
        compose.onNodeWithText("B").performClick()
        compose.onNodeWithText("Llamar").performClick()
        compose.waitUntil(5_000) { llamada != null }
        // The callback must get ("GROUP_1", true), and the group call must already be running when
        // it fires.
        assertTrue(llamada == ("GROUP_1" to true) && enCurso)
    }

    @Test
    fun enSesionGasuriLaPreguntaRecibeRespuesta() {
        val a = t.telefono(numA)
        // A fresh session id is returned directly; the null result at the session limit is covered
        // in GruposEstadosTest.
        val sesion = a.requestNewGasuriSession()!!
        esperar { a.gasuriSessions.value.any { it.id == sesion } }
        abrir(a, sesion)
        compose.onNode(hasSetTextAction() and hasText("Pregúntale a Gasuri…")).performTextInput("hola que tal")
        compose.onNodeWithContentDescription("Enviar").performClick()
        // For "hola que tal" the expected reply is "(3) tal que hola": the count of its three
        // words, then the words reversed.
        verTexto("(3) tal que hola")
        // The reply is signed by the assistant (the header also says "Gasuri IA").
        assertTrue(compose.onAllNodesWithText("Gasuri IA").fetchSemanticsNodes().size == 2)
    }

    @Test
    fun ubicacionEnVivoDetenidaSeVeFinalizadaEnAmbosTelefonos() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        // The first argument, 1, is passed on as the share's duration; the message content holds
        // the starting position as "lat,lon".
        a.compartirUbicacion(1, ChatMessage(senderId = numA, senderRole = SenderRole.USER, content = "19.43,-99.13"), numB)
        abrir(b, numA)
        // The share reaches B through the server; the bubble shows once it has arrived.
        verTexto("Ubicación en tiempo real")
        compose.onNodeWithText("Ubicación en tiempo real").performClick()
        // The opened viewer shows the time left, matched by substring.
        verTexto("restantes", substring = true)
        // A has exactly one active share, found as the only key of activeShares.
        a.detenerUbicacionEnVivo(a.activeShares.value.keys.single(), numB)
        // The open viewer and the bubble under it show it ended; A's own message too.
        verTexto("Ubicación expirada")
        verTexto("Finalizada")
        // A's own message stores its end time as the second '|'-separated field, and stopping must
        // set it to now or earlier, as an expired share has.
        esperar { Telefonos.mensajes(a, numB).single().content.split('|')[1].toLong() <= System.currentTimeMillis() }
    }

    @Test
    fun notaDeVozBloqueadaLlevaSuDuracionYDeslizarAIzquierdaLaCancela() {
        // Granted before composing, so pressing the mic button can start a recording.
        shadowOf(t.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val enviadas = mutableListOf<Long>()
        compose.setContent {
            Box(Modifier.testTag("barra")) {
                // The last lambda receives each sent voice note's duration in milliseconds and
                // records it in enviadas.
                PremiumInputBar("", {}, {}, {}, activo = false, modoGasuri = false, theme = getAppTheme()) { _, ms -> enviadas += ms }
            }
        }
        // The mic button is the bar's last control, 48 dp inside a 12 dp / 8 dp padding.
        val barra = compose.onNodeWithTag("barra")
        // A slow swipe to the left, 20 px at a time, cancels: nothing is sent on release.
        barra.performTouchInput { down(Offset(width - 36.dp.toPx(), height - 32.dp.toPx())); repeat(10) { moveBy(Offset(-20f, 0f)) }; up() }
        // Held for a second, then slid up to lock: the locked bar keeps counting and sends the whole time recorded.
        barra.performTouchInput { down(Offset(width - 36.dp.toPx(), height - 32.dp.toPx())) }
        // Idling lets the pressed button start recording before the clock moves one second.
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(1_000)
        // Five 20 px moves upward (100 px in all) lock the recording before release.
        barra.performTouchInput { repeat(5) { moveBy(Offset(0f, -20f)) }; up() }
        compose.waitForIdle()
        // 1.5 s more on the Compose clock while locked, before tapping Enviar.
        compose.mainClock.advanceTimeBy(1_500)
        compose.onNodeWithContentDescription("Enviar").performClick()
        // Exactly one note, lasting 2_000 ms, is expected: the cancelled left swipe sent nothing.
        assertEquals(listOf(2_000L), enviadas)
    }

    @Test
    fun visorDeUbicacionEnVivoMuestraExpiradaAlAcabarElTiempo() {
        // Opened in the share's last second: its one tick reads 0 s left, then the share ends.
        compose.setContent {
            // The pair gives the position shown, latitude first, and the end time lies one second
            // ahead.
            VisorUbicacionEnVivo("s1", System.currentTimeMillis() + 1_000, 19.43 to -99.13, isOwn = false, isSharing = false,
                theme = getAppTheme(), onDismiss = {}, onDetener = {})
        }
        verTexto("Ubicación expirada")
    }
}
