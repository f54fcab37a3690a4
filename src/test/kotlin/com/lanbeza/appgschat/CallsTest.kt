/*
 * Drives two or three GasuriViewModel phones from one Telefonos harness through ringing,
 * answering, rejecting, an unanswered timeout and hanging up. Each test checks each side's
 * incomingCall, activeCall or groupCallState flows, and the call log read from callsDao. Numbers
 * A, B and C get separate slots: A uses the default, and B and C use 1 and 2. Microphone and
 * camera are granted before each test; one test later denies the microphone to reach the refusal
 * path. Timeouts come from advancing Robolectric's main looper instead of real waiting, and both
 * group-call tests start from llamadaDeTres.
 */
package com.lanbeza.appgschat

import android.Manifest
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.SurfaceViewRenderer
import java.time.Duration

/** 1:1 and group calls between phones through the stub server and the org.webrtc stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val t = Telefonos()
    /**
     * An empty ComponentActivity host, so tests that check screens set only the call composables
     * into it, without MainActivity's navigation.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Phones register as these numbers, and calls and groups address them the same way; only the
     * group tests need the third.
     */
    private val numA = "5510000001"
    private val numB = "5510000002"
    private val numC = "5510000003"

    /**
     * Granted on the app before any phone exists, so both permissions are in place for
     * iniciarLlamada and atenderLlamada unless a test denies one later.
     */
    @Before fun permisos() = shadowOf(t.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    @After fun cerrar() = t.cerrar()

    /**
     * Takes the first emission of the phone's call log and keeps only each row's tipo, so after
     * one finished 1:1 call the caller reads listOf("outgoing").
     */
    private fun llamadas(vm: GasuriViewModel) = runBlocking { vm.callsDao.getAllCalls().first() }.map { it.tipo }

    @Test
    fun videollamadaSuenaSeAtiendeConectaYSeCuelga() {
        val a = t.telefono(numA)
        // B takes slot 1, so the two phones in one process do not share a slot.
        val b = t.telefono(numB, slot = 1)
        a.iniciarLlamada(numB, esVideo = true)
        // The ring must reach B with the video flag set, not just as any incoming call.
        esperar { b.incomingCall.value?.isVideo == true }
        b.atenderLlamada()
        // Both sides must report connected before anything else is checked; A's callEglContext is
        // expected to be non-null once the video call is up.
        esperar { a.activeCall.value?.isConnected == true && b.activeCall.value?.isConnected == true }
        assertNotNull(a.callEglContext.value)
        // Muting mid-call sets up the final check that the next call starts with the mic on again.
        a.micEnabled = false
        a.colgarLlamada()
        // A's call is checked only after B has seen the hang-up arrive through the server.
        esperar { b.activeCall.value?.isEnded == true }
        assertTrue(a.activeCall.value!!.isEnded)
        // Each side logs the one call once, with its own direction.
        esperar { llamadas(a) == listOf("outgoing") && llamadas(b) == listOf("incoming") }
        // The next call starts with the microphone on, as the call screen shows it.
        assertTrue(a.micEnabled)
    }

    @Test
    fun pantallasDeLlamadaAtiendenMuestranVideoYCuelgan() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        // Mirrors how the app wires B: the active-call screen shows while activeCall is set and
        // the incoming overlay while incomingCall is set, and the video sinks the screen creates
        // are stored back into B.
        compose.setContent {
            // As the llamada_activa route and the incoming-call overlay wire them.
            val entrante by b.incomingCall.collectAsState()
            val activa by b.activeCall.collectAsState()
            val egl by b.callEglContext.collectAsState()
            activa?.let { c -> PantallaLlamadaActiva(c.contactName, c.isVideo, c.isConnected, onColgar = { b.colgarLlamada() },
                onMicChanged = { b.micEnabled = it }, onSpeakerChanged = { b.speakerEnabled = it }, onFlipCamera = { b.flipCamera() },
                eglContext = egl, onLocalVideoSinkReady = { b.localVideoSink = it }, onRemoteVideoSinkReady = { b.remoteVideoSink = it }) }
            entrante?.let { PantallaLlamadaEntrante(it, onAceptar = { b.atenderLlamada() }, onRechazar = { b.rechazarLlamada() }) }
        }
        a.iniciarLlamada(numB, esVideo = true)
        esperar { b.incomingCall.value != null }
        compose.onNodeWithText("Videollamada entrante").assertIsDisplayed()
        // Aceptar calls atenderLlamada, the same path the first test calls directly.
        compose.onNodeWithContentDescription("Aceptar").performClick()
        esperar { b.activeCall.value?.isConnected == true }
        // Once connected, no node with the text "Videollamada…" may remain.
        compose.onNodeWithText("Videollamada…").assertDoesNotExist()
        // Both sinks must have been handed to B by the screen as SurfaceViewRenderer views.
        assertTrue(b.localVideoSink is SurfaceViewRenderer && b.remoteVideoSink is SurfaceViewRenderer)
        // Colgar on B's screen must also end A's call on the other phone.
        compose.onNodeWithContentDescription("Colgar").performClick()
        esperar { a.activeCall.value?.isEnded == true }
    }

    @Test
    fun llamadaRechazadaTerminaLaDelQueLlama() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        // A voice call that B rejects must end A's call and be logged on B as missed.
        a.iniciarLlamada(numB, esVideo = false)
        esperar { b.incomingCall.value != null }
        b.rechazarLlamada()
        esperar { a.activeCall.value?.isEnded == true }
        esperar { llamadas(b) == listOf("missed") }
    }

    @Test
    fun llamadaSinRespuestaTerminaConCallTimeout() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        val eventos = mutableListOf<String>()
        // Collection starts before the call, so no event emitted during the call is missed.
        a.viewModelScope.launch { a.uiEvents.collect { eventos += it } }
        a.iniciarLlamada(numB, esVideo = false)
        esperar { b.incomingCall.value != null }
        // Advancing the main looper 31 s of fake time fires the unanswered-call timeout without
        // real waiting; the collector above captures CALL_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue("CALL_TIMEOUT" in eventos)
        assertTrue(a.activeCall.value!!.isEnded)
        // The phone that rang stops ringing and logs a missed call.
        esperar { b.incomingCall.value == null && llamadas(b) == listOf("missed") }
    }

    @Test
    fun atenderSinPermisoDeMicrofonoTerminaSinTimeoutDespues() {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        val eventos = mutableListOf<String>()
        b.viewModelScope.launch { b.uiEvents.collect { eventos += it } }
        a.iniciarLlamada(numB, esVideo = false)
        esperar { b.incomingCall.value != null }
        // Denied only after the ring arrives, so receiving the call still works and only answering
        // meets the missing permission.
        shadowOf(t.app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        b.atenderLlamada()
        // Answering without the microphone must end B's call immediately, with no waiting step.
        assertTrue(b.activeCall.value!!.isEnded)
        esperar { a.activeCall.value?.isEnded == true }
        // The same 31 s as the timeout test, after which B must not have emitted CALL_TIMEOUT for
        // the call it already ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue("CALL_TIMEOUT" !in eventos)
    }

    /** A starts a call of a three-member group with B and C; both join from their invite; all three connect. */
    private fun llamadaDeTres(): List<GasuriViewModel> {
        val a = t.telefono(numA)
        val b = t.telefono(numB, slot = 1)
        val c = t.telefono(numC, slot = 2)
        // The group must reach B's and C's databases with all three members before the call that
        // targets it starts.
        a.crearGrupo("GROUP_1", "Equipo", listOf(ContactEntity(numB, "Beto"), ContactEntity(numC, "Carla")), "")
        esperar { listOf(b, c).all { runBlocking { it.groupsDao.getMembersList("GROUP_1") }.size == 3 } }
        a.iniciarLlamadaGrupal("GROUP_1", "Equipo", listOf(numB, numC), isVideo = true)
        for (vm in listOf(b, c)) {
            esperar { vm.incomingCall.value != null }
            val inv = vm.incomingCall.value!!
            // The invite carries the group id after a "GROUP:" prefix in fromNumber and the group
            // name before " (" in contactName; for example "GROUP:GROUP_1" becomes "GROUP_1".
            vm.unirseALlamadaGrupal(inv.callId, inv.fromNumber.removePrefix("GROUP:"), inv.contactName.substringBefore(" ("), inv.isVideo)
            // Each joiner must show as connected on A before the next one joins, so C joins a call
            // that B is already in.
            esperar { a.groupCallState.value!!.participants.any { it.participantId == vm.miNumero && it.isConnected } }
        }
        // Each phone lists only the other two as participants, so two connected entries on every
        // phone means everyone reaches everyone.
        esperar { listOf(a, b, c).all { vm -> vm.groupCallState.value!!.participants.let { p -> p.size == 2 && p.all { it.isConnected } } } }
        return listOf(a, b, c)
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun llamadaGrupalConectaALosTresYQuienSaleDejaDeVerse() {
        val (a, b, c) = llamadaDeTres()
        compose.setContent { PantallaLlamadaGrupal(viewModel = a, onColgar = {}) }
        // The count includes the local phone: A plus its two remote participants.
        compose.onNodeWithText("3 participantes").assertIsDisplayed()
        compose.onNodeWithText(numC).assertIsDisplayed()
        // Each remote tile's renderer is handed that peer's video.
        esperar { listOf(numB, numC).all { a.getRemoteTrackSinkForPeer(it, a.groupCallEglContext.value!!) is SurfaceViewRenderer } }
        // When C leaves, its own state clears and each remaining phone is left listing only the
        // other.
        c.salirDeLlamadaGrupal()
        esperar { c.groupCallState.value == null }
        esperar { a.groupCallState.value!!.participants.map { it.participantId } == listOf(numB) }
        esperar { b.groupCallState.value!!.participants.map { it.participantId } == listOf(numA) }
        compose.onNodeWithText(numC).assertDoesNotExist()
    }

    @Test
    fun silenciarMarcaAlParticipanteEnLosDemas() {
        val (a, b, c) = llamadaDeTres()
        // Muting on B must mark B as muted on A and C, while C, which did not mute, stays unmuted.
        b.setGroupMicEnabled(false)
        esperar { listOf(a, c).all { vm -> vm.groupCallState.value!!.participants.single { it.participantId == numB }.isMuted } }
        assertEquals(false, a.groupCallState.value!!.participants.single { it.participantId == numC }.isMuted)
    }
}
