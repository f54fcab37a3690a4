/*
 * Drives harness phones through groups, states with privacy, Gasuri sessions, live location, media
 * cleanup and a second profile. Each test checks view-model flows, Room rows read through mensajes
 * and the DAOs, and what t.cliente records. For live location, Robolectric builds
 * GasuriLocationService from the intent the view model started, and the shadow LocationManager
 * feeds it positions. UI events are collected on Dispatchers.IO into synchronized lists, because
 * they are added off the test thread and read on it.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import com.lanbeza.appgschat.Telefonos.Companion.mensajes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Groups, states, Gasuri sessions, live location, storage and the second profile. */
@RunWith(RobolectricTestRunner::class)
class GruposEstadosTest {
    private val t = Telefonos()
    private val numA = "5510000001"
    private val numB = "5510000002"
    private val numC = "5510000003"

    @After fun cerrar() = t.cerrar()

    @Test
    fun grupoLlegaASusMiembrosConSusMensajesYLaBaja() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        // C is only a client record, showing what the server relays to a member without running a
        // phone.
        val c = t.cliente(numC)
        a.crearGrupo("GROUP_1", "Equipo", listOf(ContactEntity(numB, "Beto"), ContactEntity(numC, "Carla")), "")
        esperar { b.grupos.value.any { it.groupId == "GROUP_1" && it.nombre == "Equipo" } }
        // The creator is a member too, so B stores A, B and C.
        assertEquals(setOf(numA, numB, numC), runBlocking { b.groupsDao.getMembersList("GROUP_1") }.map { it.memberId }.toSet())
        a.enviarMensajeMedia("GROUP_1", MensajeTipo.TEXTO, "hola equipo")
        esperar { mensajes(b, "GROUP_1").any { it.content == "hola equipo" } }
        esperar { c.any { it.optString("type") == "user_msg" && it.optString("groupId") == "GROUP_1" } }
        a.eliminarMiembroDeGrupo("GROUP_1", numB)
        // Removing B delivers a notice into B's own copy of the group chat.
        esperar { mensajes(b, "GROUP_1").any { it.content == "Te eliminaron del grupo" } }
        // Messages no longer go to the removed member.
        a.enviarMensajeMedia("GROUP_1", MensajeTipo.TEXTO, "sin Beto")
        // C's count reaches two user messages, "hola equipo" and "sin Beto", while B gets no more.
        esperar { c.count { it.optString("type") == "user_msg" } == 2 }
        assertTrue(mensajes(b, "GROUP_1").none { it.content == "sin Beto" })
    }

    @Test
    fun estadoConPrivacidadExcluirNoLlegaAlExcluido() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        val c = t.cliente(numC)
        a.agregarContacto(numB, "Beto")
        a.agregarContacto(numC, "Carla")
        esperar { a.contactos.value.size == 2 }
        // EXCLUIR with B listed: the state goes to A's contacts except B.
        a.uploadEstado("de viaje", EstadoType.TEXT, null, "EXCLUIR", listOf(numB))
        esperar { c.any { it.optString("type") == "new_state" && it.optString("content") == "de viaje" } }
        esperar { a.estados.value.any { it.isMyStatus && it.content == "de viaje" } }
        // A missing delivery gives nothing to wait for, so the test sleeps 300 ms and runs one
        // more esperar before asserting that B has no state.
        Thread.sleep(300)
        esperar { true }
        assertTrue(b.estados.value.isEmpty())
    }

    @Test
    fun estadoConImagenQueNoSeSubeNoSePublicaYAvisa() {
        val a = t.telefono(numA)
        val c = t.cliente(numC)
        a.agregarContacto(numC, "Carla")
        esperar { a.contactos.value.isNotEmpty() }
        val eventos = java.util.Collections.synchronizedList(mutableListOf<String>())
        // UNDISPATCHED starts collecting at once on this thread, before uploadEstado can emit
        // anything.
        val recolector = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) { a.uiEvents.collect { eventos += it } }
        // The chosen picture is gone by the time it is posted, so its upload fails.
        a.uploadEstado("en la playa", EstadoType.IMAGE, File(t.app.cacheDir, "borrada.jpg").absolutePath, "CONTACTOS", emptyList())
        // The failed upload is reported as UPLOAD_FAILED:IMAGE.
        esperar { "UPLOAD_FAILED:IMAGE" in eventos }
        recolector.cancel()
        // The state is published neither on A nor to C.
        assertTrue(a.estados.value.isEmpty())
        assertTrue(c.none { it.optString("type") == "new_state" })
    }

    @Test
    fun sesionesDeGasuriConLimiteYRespuestaDelAsistente() {
        val a = t.telefono(numA)
        val eventos = java.util.Collections.synchronizedList(mutableListOf<String>())
        val recolector = CoroutineScope(Dispatchers.IO).launch { a.uiEvents.collect { eventos += it } }
        val primera = a.requestNewGasuriSession()!!
        // Four more requests, each made after the previous session is listed, bring the total to
        // five.
        repeat(4) { i -> esperar { a.gasuriSessions.value.size == i + 1 }; assertNotNull(a.requestNewGasuriSession()) }
        esperar { a.gasuriSessions.value.size == 5 }
        // A sixth request returns null and emits LÍMITE_ALCANZADO.
        assertNull(a.requestNewGasuriSession())
        esperar { eventos.contains("LÍMITE_ALCANZADO") }
        recolector.cancel()
        // Text sent to a session id goes to the assistant, whose GASURI reply must differ from the
        // question and become the session's ultimoMensaje.
        a.enviarMensajeMedia(primera, MensajeTipo.TEXTO, "hola asistente")
        esperar { mensajes(a, primera).any { it.senderRole == SenderRole.GASURI.name } }
        val respuesta = mensajes(a, primera).first { it.senderRole == SenderRole.GASURI.name }.content
        assertTrue(respuesta.isNotBlank() && respuesta != "hola asistente")
        esperar { a.gasuriSessions.value.first { it.id == primera }.ultimoMensaje == respuesta }
    }

    @Test
    fun ubicacionEnVivoEnGrupoLlegaATodosYSeDetiene() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        val c = t.cliente(numC)
        a.crearGrupo("GROUP_1", "Equipo", listOf(ContactEntity(numB, "Beto"), ContactEntity(numC, "Carla")), "")
        esperar { b.grupos.value.any { it.groupId == "GROUP_1" } }
        shadowOf(t.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = t.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        a.compartirUbicacion(1, ChatMessage(senderId = numA, senderRole = SenderRole.USER, content = "19.43,-99.13"), "GROUP_1")
        // The service the view model starts publishes each GPS fix; the view model relays it to every member.
        val intent = shadowOf(t.app).nextStartedService
        val servicio = Robolectric.buildService(GasuriLocationService::class.java, intent).create().startCommand(0, 1)
        esperar { a.activeShares.value.isNotEmpty() }
        val shareId = a.activeShares.value.keys.single()
        // A single fix at 19.5, -99.2 must reach B's liveLocations under the same share id, and
        // reach C as a location_live_update.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.5; longitude = -99.2 })
        esperar { b.liveLocations.value[shareId]?.lat == 19.5 }
        esperar { c.any { it.optString("type") == "location_live_update" && it.optDouble("lat") == 19.5 } }
        a.detenerUbicacionEnVivo(shareId, "GROUP_1")
        // Stopping must send location_live_stop to the group's members.
        esperar { c.any { it.optString("type") == "location_live_stop" } }
        // On the member's phone the share has ended, as an expired one has.
        esperar { mensajes(b, "GROUP_1").single { it.mediaType == MensajeTipo.UBICACION_VIVO.name }.content.split('|')[1].toLong() <= System.currentTimeMillis() }
        // The test built the service, so it destroys it itself.
        servicio.destroy()
    }

    @Test
    fun compartirDeNuevoMientrasSigueLaPrimeraDejaUnSoloGps() {
        val a = t.telefono(numA)
        t.cliente(numB)
        shadowOf(t.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = t.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        a.compartirUbicacion(1, ChatMessage(senderId = numA, senderRole = SenderRole.USER, content = "19.43,-99.13"), numB)
        val servicio = Robolectric.buildService(GasuriLocationService::class.java, shadowOf(t.app).nextStartedService).create().startCommand(0, 1)
        // A second share to the same number while the first is still running.
        a.compartirUbicacion(1, ChatMessage(senderId = numA, senderRole = SenderRole.USER, content = "19.43,-99.13"), numB)
        // The second share reaches the running service; its GPS replaces the first one's.
        servicio.withIntent(shadowOf(t.app).nextStartedService).startCommand(0, 2)
        // Exactly one listener must remain: the second share's GPS request replaced the first.
        assertEquals(1, shadowOf(lm).locationUpdateListeners.size)
        servicio.destroy()
    }

    @Test
    fun limpiezaDeMediosAntiguosConservaDocumentos() {
        val a = t.telefono(numA)
        t.cliente(numB)
        // Four bytes written so the file has a known, small length.
        val foto = File(t.app.cacheDir, "f.jpg").apply { writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 1)) }
        val doc = File(t.app.cacheDir, "d.pdf").apply { writeText("%PDF-1.4") }
        a.enviarMensajeMedia(numB, MensajeTipo.IMAGEN, foto.absolutePath)
        a.enviarMensajeMedia(numB, MensajeTipo.DOCUMENTO, doc.absolutePath)
        // The stored total must equal both files' lengths once both items are recorded.
        esperar { runBlocking { a.mediaDao.getTotalStorageUsed() } == foto.length() + doc.length() }
        // 5 ms pass so both items are older than the moment cleanup runs with 0.
        Thread.sleep(5)
        a.limpiarMediaAntiguo(0)
        // Only the image goes; the total left is the document's length.
        esperar { a.almacenamiento.value == doc.length() }
    }

    @Test
    fun segundoPerfilAbreSuPropiaBase() {
        val a = t.telefono(numA)
        // The second profile is written into slot 1's database, while A's own profile keeps numA.
        a.crearSegundoPerfil("5520000000", "Segundo")
        esperar { runBlocking { AppDatabase.getInstance(t.app, 1).myProfileDao().getMyProfile() }?.phoneNumber == "5520000000" }
        assertEquals(numA, runBlocking { a.myProfileDao.getMyProfile() }?.phoneNumber)
    }
}
