/*
 * Tests messaging end to end: phones from Telefonos send texts, images, documents and reactions to
 * each other through the stub server. Each test then checks the other phone's flows and Room
 * tables. t.telefono returns only once a phone is connected, and a second phone uses slot 1 so its
 * database is kept apart. Asynchronous effects are checked with esperar, which idles the main
 * looper and polls until the condition holds or fails at its limit. mensajes reads a chat's stored
 * rows at the moment it is called.
 */
package com.lanbeza.appgschat

import com.lanbeza.appgschat.Telefonos.Companion.esperar
import com.lanbeza.appgschat.Telefonos.Companion.mensajes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Connection, contacts, chats, messages and media, two phones through the stub server. */
@RunWith(RobolectricTestRunner::class)
class MensajesTest {
    private val t = Telefonos()
    private val numA = "5510000001"
    private val numB = "5510000002"

    @After fun cerrar() = t.cerrar()

    @Test
    fun textoLlegaSeGuardaYApareceEnLaListaConEstado() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        a.enviarMensajeMedia(numB, MensajeTipo.TEXTO, "hola B")
        esperar { b.humanSessions.value.any { it.id == numA && it.ultimoMensaje == "hola B" } }
        // The receiver stores its copy with FRIEND as the sender role.
        assertEquals(SenderRole.FRIEND.name, mensajes(b, numA).single().senderRole)
        // The receiver acknowledges: the sender's copy moves to DELIVERED.
        esperar { mensajes(a, numB).singleOrNull()?.status == MessageStatus.DELIVERED.name }
        // An empty text is not sent.
        a.enviarMensajeMedia(numB, MensajeTipo.TEXTO, "  ")
        // A fixed wait gives a send time to happen before the test asserts that none did, since
        // esperar can only wait for something to appear.
        Thread.sleep(300)
        // Still one row, so the blank text created no message.
        assertEquals(1, mensajes(a, numB).size)
    }

    @Test
    fun unMensajeQueElChatAbiertoYaTieneSaleUnaVezEnSuLista() {
        val a = t.telefono(numA)
        // Opening the chat first makes its observer load the sent message before the helper below
        // adds the same message again.
        a.selectChat(numB)
        a.enviarMensajeMedia(numB, MensajeTipo.TEXTO, "hola B")
        esperar { runBlocking { a.mensajesDe(numB).first() }.isNotEmpty() }
        // The open chat's observer came first; the helper then adds the same message, as after guardarSistema.
        a.miembroAgregadoSysMsg(numB, runBlocking { a.mensajesDe(numB).first() }.single())
        // The count stays at one, so adding a message the open chat already holds does not
        // duplicate it.
        assertEquals(1, runBlocking { a.mensajesDe(numB).first() }.size)
    }

    @Test
    fun imagenSeSubeYLlegaConUrlDescargable() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        // A small byte array written to the app cache, so the send path reads a real file.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10, 1, 2, 3, 4)
        val archivo = File(t.app.cacheDir, "foto.png").apply { writeBytes(png) }
        a.enviarMensajeMedia(numB, MensajeTipo.IMAGEN, archivo.absolutePath)
        esperar { mensajes(b, numA).singleOrNull()?.mediaPath != null }
        val recibido = mensajes(b, numA).single()
        assertEquals(MensajeTipo.IMAGEN.name, recibido.mediaType)
        // Downloads the received URL with a separate client and compares the bytes with the file
        // that was sent.
        val bajado = OkHttpClient().newCall(Request.Builder().url(recibido.mediaPath!!).build()).execute().body!!.bytes()
        assertArrayEquals(png, bajado)
        // Sent and received files are both recorded for the storage figures.
        esperar { runBlocking { a.mediaDao.getPendingUploads().isEmpty() && b.mediaDao.getTotalStorageUsed() == png.size.toLong() } }
    }

    @Test
    fun subidaFallidaQuedaPendienteYSeReintentaAlReconectar() {
        val a = t.telefono(numA)
        val eventos = java.util.Collections.synchronizedList(mutableListOf<String>())
        // Collects UI events on IO while the test thread blocks in esperar; the list is
        // synchronized because both threads touch it.
        val recolector = CoroutineScope(Dispatchers.IO).launch { a.uiEvents.collect { eventos += it } }
        // Stopping the server before the send makes the upload fail.
        t.servidor.stop()
        val archivo = File(t.app.cacheDir, "doc.pdf").apply { writeText("%PDF-1.4 prueba") }
        a.enviarMensajeMedia(numB, MensajeTipo.DOCUMENTO, archivo.absolutePath)
        // The 20-second limit leaves room for connection timeouts before the failure event
        // arrives.
        esperar(20_000) { eventos.contains("UPLOAD_FAILED:DOCUMENTO") }
        recolector.cancel()
        assertEquals(MessageStatus.FAILED.name, mensajes(a, numB).single().status)
        // The pending upload is recorded with type DOCUMENT, while the message was sent as
        // MensajeTipo.DOCUMENTO.
        assertEquals("DOCUMENT", runBlocking { a.mediaDao.getPendingUploads() }.single().type)
        // The server is back: the upload is retried on reconnection and the message goes out.
        val b = t.otroServidor().cliente(numB)
        esperar(20_000) { b.any { it.optString("type") == "user_msg" } }
        // After the retry the status of the same single row has moved from FAILED to SENT.
        assertEquals(MessageStatus.SENT.name, mensajes(a, numB).single().status)
    }

    @Test
    fun reaccionLlegaALaCopiaDelRemitente() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        a.enviarMensajeMedia(numB, MensajeTipo.TEXTO, "¿vienes?")
        esperar { mensajes(b, numA).isNotEmpty() }
        // B reacts using the message id from its own copy, and the reaction must show on A's copy.
        val id = mensajes(b, numA).single().messageId
        b.toggleReaccion(id, numA, "👍")
        esperar { JSONObject(mensajes(a, numB).single().reacciones).has("👍") }
        // reacciones holds a JSON object that maps each emoji to an array of reacting numbers; B's
        // number is the first entry.
        assertEquals(numB, JSONObject(mensajes(a, numB).single().reacciones).getJSONArray("👍").getString(0))
        // Toggling again removes it on both sides.
        b.toggleReaccion(id, numA, "👍")
        // After the second toggle the stored value is an empty JSON object.
        esperar { mensajes(a, numB).single().reacciones == "{}" }
    }

    @Test
    fun verificacionDeNumeros() = runBlocking {
        val a = t.telefono(numA)
        // The plain client registers as "+52 5510000002", with the prefix and a space, and A's
        // check on the bare number still finds it.
        t.cliente("+52 $numB")
        assertEquals(VerificacionResult.REGISTRADO, a.verificarNumeroRegistrado(numB))
        assertEquals(VerificacionResult.NO_REGISTRADO, a.verificarNumeroRegistrado("5599999999"))
        // Text that is not a number gives ERROR, which is kept apart from NO_REGISTRADO.
        assertEquals(VerificacionResult.ERROR, a.verificarNumeroRegistrado("sin número"))
        // The batch check returns one boolean for each number it is given.
        assertEquals(mapOf(numB to true, "5599999999" to false), a.verificarNumerosConCache(listOf(numB, "5599999999")))
    }

    @Test
    fun bloquearQuitaElChatYDescartaSusMensajes() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        b.enviarMensajeMedia(numA, MensajeTipo.TEXTO, "uno")
        esperar { a.humanSessions.value.any { it.id == numB } }
        a.bloquearContacto(numB)
        esperar { a.humanSessions.value.none { it.id == numB } }
        b.enviarMensajeMedia(numA, MensajeTipo.TEXTO, "dos")
        // A fixed sleep, then one looper idle through esperar { true }, give the second message
        // time to arrive before the test checks that it was dropped.
        Thread.sleep(500)
        esperar { true }
        assertTrue(mensajes(a, numB).none { it.content == "dos" })
    }
}
