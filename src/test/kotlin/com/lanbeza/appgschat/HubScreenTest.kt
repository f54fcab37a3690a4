/*
 * Drives the hub screen against a live view model from the Telefonos fixture and checks that
 * chats, statuses and Gasuri sessions appear and respond to clicks, long presses and menus. Each
 * test first builds its phones and uses esperar to wait until the view model's flows hold the data
 * it needs. Only then does it call hub to set the content and act on nodes found by text or
 * content description. The fixture belongs to the test instance and is torn down in cerrar after
 * each test, so no phone, socket or database slot outlives the test that made it.
 */
package com.lanbeza.appgschat

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hub screen with a real view model on the stub server. */
@RunWith(RobolectricTestRunner::class)
class HubScreenTest {
    /**
     * A fixture per test instance, so every test starts with its own stub server and view models.
     */
    private val t = Telefonos()
    /**
     * The fixture's init registers ComponentActivity with the package manager, which this rule
     * needs before it can launch the activity.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Runs after every test, including failing ones, and cancels the view models, closes sockets,
     * stops the server and closes the database slots.
     */
    @After fun cerrar() = t.cerrar()

    private val numA = "5510000001"
    private val numB = "5510000002"

    /**
     * Only the view model and the chat-open callback matter here; the other five callbacks do
     * nothing.
     */
    private fun hub(vm: GasuriViewModel, onAbrirChat: (String) -> Unit = {}) =
        compose.setContent { PantallaInicioHub(vm, onAbrirChat, {}, {}, {}, { _, _ -> }, {}) }

    /**
     * A tab is matched by its title together with a click action, so plain text with the same
     * words elsewhere is not picked.
     */
    private fun pestana(nombre: String) = compose.onNode(hasText(nombre) and hasClickAction()).performClick()

    /**
     * Sends a text from B on slot 1 to A on slot 0, then returns A once B's number is among A's
     * human sessions, so the hub has a row to show.
     */
    private fun conMensajeDeB(): GasuriViewModel {
        val a = t.telefono(numA)
        t.telefono(numB, slot = 1).enviarMensajeMedia(numA, MensajeTipo.TEXTO, "hola A")
        esperar { a.humanSessions.value.any { it.id == numB } }
        return a
    }

    @Test
    fun chatRecibidoSeListaYAbreSuId() {
        var abierto: String? = null
        // The callback records the id the clicked row opens, which must be B's number.
        hub(conMensajeDeB()) { abierto = it }
        compose.onNodeWithText("hola A").performClick()
        assertEquals(numB, abierto)
    }

    @Test
    fun menuLargoSilenciaYBorraElChat() {
        val a = conMensajeDeB()
        hub(a)
        // A long press opens the row's menu; choosing "Siempre" under Silenciar must turn off
        // notifications in A's stored contact for B.
        compose.onNodeWithText("hola A").performTouchInput { longClick() }
        compose.onNodeWithText("Silenciar").performClick()
        compose.onNodeWithText("Siempre").performClick()
        // The DAO is read with runBlocking on every poll until the write lands, or esperar fails
        // after 10 seconds.
        esperar { runBlocking { a.contactsDao.getContact(numB) }?.notificacionesActivas == false }
        compose.onNodeWithText("hola A").performTouchInput { longClick() }
        compose.onNodeWithText("Borrar conversación").performClick()
        compose.onNodeWithText("Eliminar").performClick()
        // Deleting needs a confirmation click; the DAO check that follows proves the messages left
        // the database and are not just hidden.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("hola A").fetchSemanticsNodes().isEmpty() }
        assertEquals(0, runBlocking { a.messagesDao.getMessagesForChat(numB).first() }.size)
    }

    @Test
    fun estadoPublicadoSeVeYSeElimina() {
        val a = t.telefono(numA)
        hub(a)
        pestana("Estados")
        compose.onNodeWithContentDescription("Nuevo estado").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("De viaje")
        compose.onNodeWithText("Publicar").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("De viaje").fetchSemanticsNodes().isNotEmpty() }
        // With one published status there is a single Opciones button, so this lookup finds
        // exactly one node.
        compose.onNodeWithContentDescription("Opciones").performClick()
        compose.onNodeWithText("Eliminar").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("De viaje").fetchSemanticsNodes().isEmpty() }
        assertEquals(0, a.estados.value.size)
    }

    @Test
    fun sextaSesionGasuriMuestraElLimite() {
        val a = t.telefono(numA)
        // All five sessions are created on the view model before the hub is shown, so the limit is
        // already reached when the button is pressed.
        repeat(5) { a.requestNewGasuriSession() }
        esperar { a.gasuriSessions.value.size == 5 }
        hub(a)
        pestana("Gasuri")
        compose.onNodeWithContentDescription("Nueva sesión").performClick()
        // The sixth request shows the limit message and the count stays at five.
        compose.onNodeWithText("Has alcanzado el límite de 5 sesiones de Gasuri").assertExists()
        assertEquals(5, a.gasuriSessions.value.size)
    }
}
