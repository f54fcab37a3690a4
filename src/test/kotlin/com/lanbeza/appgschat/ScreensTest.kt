/*
 * Hosts one screen per test in a ComponentActivity. Each screen runs against a live view model
 * from Telefonos, except the settings test, which only uses GasuriTheme. Most tests seed state
 * straight on the view model and use esperar until its flows show it. They then set the content
 * and act on nodes found by text, set-text or click semantics. Results are checked through
 * callbacks, flows, or packets other phones receive. Tests with several phones give each one its
 * own slot and database, and plain clients from t.cliente are used where only the received packets
 * matter.
 */
package com.lanbeza.appgschat

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The contact profile, settings and their pages, create group, add contact, search and my profile. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val t = Telefonos()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val numA = "5520000001"
    private val numB = "5520000002"
    private val numC = "5520000003"

    @After fun cerrar() = t.cerrar()

    /**
     * A single-node lookup, which fails when the text is missing or matches more than one node.
     */
    private fun texto(s: String) = compose.onNodeWithText(s)
    /**
     * Unlike texto, this counts matches without failing, so esperar can poll it for text appearing
     * or disappearing.
     */
    private fun visible(s: String) = compose.onAllNodes(hasText(s)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun perfilDeContactoIniciaVideollamada() {
        val a = t.telefono(numA)
        var video = false
        compose.setContent {
            // Nothing has to be waited for here; the test only checks that the button calls
            // onLlamarVideo.
            PantallaPerfilContacto(viewModel = a, usernameHeader = "Bea", telefonoHeader = numB, onVolver = {}, onAbrirChat = {},
                onLlamarAudio = {}, onLlamarVideo = { video = true })
        }
        texto("Videollamada").performClick()
        assertTrue(video)
    }

    @Test
    fun temaOscuroSeQuedaTrasReiniciar() {
        // Loads the stored theme before the screen reads it.
        GasuriTheme.inicializar(t.app)
        compose.setContent {
            PantallaAjustes(onVolver = {}, onAbrirMiPerfil = {}, onAbrirPrivacidad = {}, onAbrirNotificaciones = {}, onAbrirPersonalidad = {},
                onAbrirHistorial = {}, onAbrirAlmacenamiento = {}, onAbrirIdioma = {}, onAbrirCambiarNumero = {}, onAbrirSegundoPerfil = {})
        }
        // The row may lie outside the visible part of the settings list, so it is scrolled into
        // view before the click.
        texto("Tema de la aplicación").performScrollTo().performClick()
        texto("Siempre oscuro").performClick()
        // Initializing again reads the saved mode back, as a restart would; OSCURO proves the
        // choice was stored.
        GasuriTheme.inicializar(t.app)
        assertEquals(ModoTema.OSCURO, GasuriTheme.modoActual)
    }

    @Test
    fun historialAbreYBorraSesiones() {
        val a = t.telefono(numA)
        // Each request is awaited before the next, so the count reaches exactly 1 and then 2.
        a.requestNewGasuriSession()
        esperar { a.gasuriSessions.value.size == 1 }
        a.requestNewGasuriSession()
        esperar { a.gasuriSessions.value.size == 2 }
        var abierta: String? = null
        compose.setContent { PantallaHistorialGasuri(viewModel = a, onVolver = {}, onAbrirSesion = { abierta = it }) }
        texto("Sesión 2").performClick()
        // The callback receives the session's id, not its name.
        assertEquals(a.gasuriSessions.value.single { it.nombre == "Sesión 2" }.id, abierta)
        // Clicks the clickable child of the Sesión 1 row; afterwards only Sesión 2 must remain.
        compose.onNode(hasClickAction() and hasParent(hasText("Sesión 1"))).performClick()
        esperar { a.gasuriSessions.value.map { it.nombre } == listOf("Sesión 2") }
    }

    @Test
    fun limpiezaQuitaLosArchivosDeMasDe30Dias() {
        val a = t.telefono(numA)
        runBlocking {
            // One item of 5000 bytes dated 40 days back and one of 700 bytes with no time given,
            // so the total starts at 5700.
            a.mediaDao.insertMedia(MediaItemEntity("viejo", numB, numB, "/m/viejo.jpg", "IMAGE", "viejo.jpg", 5000, System.currentTimeMillis() - 40 * 86_400_000L))
            a.mediaDao.insertMedia(MediaItemEntity("nuevo", numB, numB, "/m/nuevo.jpg", "IMAGE", "nuevo.jpg", 700))
        }
        compose.setContent { PantallaAlmacenamiento(viewModel = a, onVolver = {}) }
        esperar { a.almacenamiento.value == 5700L }
        texto("Limpiar archivos de más de 30 días").performClick()
        texto("Eliminar").performClick()
        // Only the 40-day-old item is removed: 5700 − 5000 leaves 700.
        esperar { a.almacenamiento.value == 700L }
    }

    @Test
    fun crearGrupoLlegaALosTresTelefonos() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        val c = t.telefono(numC, slot = 2)
        // Both contacts are stored before the screen opens, so they show as selectable rows.
        a.agregarContacto(numB, "Bea")
        a.agregarContacto(numC, "Carlos")
        esperar { a.contactos.value.size == 2 }
        var creado: String? = null
        compose.setContent { PantallaCrearGrupo(viewModel = a, onVolver = {}, onGrupoCreado = { creado = it }) }
        texto("Bea").performClick()
        texto("Carlos").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Paseo")
        texto("Crear grupo").performClick()
        esperar { creado != null }
        // The group id from the callback must reach all three phones with the typed name,
        // including the phone that created it.
        for (vm in listOf(a, b, c)) esperar { vm.grupos.value.any { it.groupId == creado && it.nombre == "Paseo" } }
    }

    @Test
    fun agregarContactoSoloSiElNumeroUsaGasuri() {
        val a = t.telefono(numA)
        // B only needs to be registered on the server for the number lookup to find it.
        t.cliente(numB)
        var cerrado = false
        compose.setContent { PantallaAgregarContacto(viewModel = a, onVolver = {}, onCerrar = { cerrado = true }) }
        // The first text field is the number and the second is the name; this handle is reused
        // after the field is cleared.
        val numero = compose.onAllNodes(hasSetTextAction())[0]
        numero.performTextInput("5599999999")
        texto("Agregar").performClick()
        // An unregistered number shows an error and adds no contact.
        esperar { visible("Este número no usa Gasuri") }
        assertTrue(a.contactos.value.isEmpty())
        numero.performTextClearance()
        numero.performTextInput(numB)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Bea")
        texto("Agregar").performClick()
        esperar { visible("Contacto agregado") }
        // Moves the compose clock forward 2000 ms so the close that follows the success message
        // can run.
        compose.mainClock.advanceTimeBy(2000)
        esperar { cerrado && a.contactos.value.singleOrNull()?.nombre == "Bea" }
    }

    @Test
    fun busquedaEncuentraContactoYGrupoPorParteDelNombre() {
        val a = t.telefono(numA)
        a.agregarContacto(numB, "Beatriz Ruiz")
        // The group is created with a known id so the value passed to the callback can be compared
        // with it.
        a.crearGrupo("GROUP_paseo", "Excursión", emptyList(), "")
        esperar { a.contactos.value.size == 1 && a.grupos.value.size == 1 }
        var abierto: String? = null
        compose.setContent { PantallaBusqueda(viewModel = a, onVolver = {}, onAbrirChat = { abierto = it }) }
        val campo = compose.onNode(hasSetTextAction())
        // A fragment from the middle of the name is enough to match.
        campo.performTextInput("triz")
        texto("Beatriz Ruiz").performClick()
        assertEquals(numB, abierto)
        campo.performTextClearance()
        // Upper-case "CURS" matches Excursión, so the search ignores case.
        campo.performTextInput("CURS")
        texto("Excursión").performClick()
        assertEquals("GROUP_paseo", abierto)
        campo.performTextClearance()
        campo.performTextInput("zzz")
        // When nothing matches, the screen shows a message that quotes the query.
        texto("Sin resultados para \"zzz\"").assertExists()
    }

    @Test
    fun miPerfilGuardaElNombreYLoEnviaALosContactos() {
        val a = t.telefono(numA)
        // B is a plain client, so the test can inspect the profile_update packet sent to it.
        val b = t.cliente(numB)
        a.agregarContacto(numB, "Bea")
        esperar { a.contactos.value.isNotEmpty() && a.miPerfil.value != null }
        compose.setContent { PantallaMiPerfil(viewModel = a, onVolver = {}) }
        // The form's clickable rows, in order: photo, camera badge, then the name's edit button.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Nombre")))[2].performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Ana")
        texto("Guardar").performClick()
        esperar { a.miPerfil.value?.nombre == "Ana" }
        // The new name reaches the contact as a profile_update packet.
        esperar { b.any { it.optString("type") == "profile_update" && it.optString("nombre") == "Ana" } }
    }

    @Test
    fun miPerfilConservaElEstadoEscritoSiElPerfilCambiaAntesDeGuardar() {
        val a = t.telefono(numA)
        esperar { a.miPerfil.value != null }
        compose.setContent { PantallaMiPerfil(viewModel = a, onVolver = {}) }
        // Photo, camera badge, the name's edit button, then the status's.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Estado")))[3].performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("En el gimnasio")
        // A photo upload saves the profile while the status is still being written.
        val png = java.io.File(t.app.cacheDir, "yo.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1)) }
        // Uploading a photo saves the profile while the status is still being typed; the edited
        // text must survive the update that follows.
        runBlocking { a.subirFotoPerfil(png.absolutePath) }
        esperar { a.miPerfil.value?.fotoPerfil?.startsWith("http") == true }
        compose.waitForIdle()
        texto("Guardar").performClick()
        esperar { a.miPerfil.value?.estadoPerfil == "En el gimnasio" }
    }

    @Test
    fun cumpleanosLlegaAlContactoYSeOcultaCuandoElDuenoLoOculta() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        a.agregarContacto(numB, "Bea")
        b.agregarContacto(numA, "Ana")
        esperar { a.contactos.value.isNotEmpty() && b.contactos.value.isNotEmpty() }
        compose.setContent {
            PantallaPerfilContacto(viewModel = b, usernameHeader = "Ana", telefonoHeader = numA, onVolver = {}, onAbrirChat = {}, onLlamarAudio = {}, onLlamarVideo = {})
        }
        // Takes the name, the status, the birthday and whether the birthday is shown; true must
        // make the date appear on B's open view of A.
        a.actualizarMiPerfil("Ana", "Hola", "03/07/1985", true)
        esperar { visible("03/07/1985") }
        a.actualizarMiPerfil("Ana", "Hola", "03/07/1985", false)
        // Hiding the birthday must remove the date from the contact's already open profile screen.
        esperar { !visible("03/07/1985") }
    }
}
