package com.lanbeza.appgschat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log

import androidx.core.content.ContextCompat

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * WebRTCManager — Gestiona la conexión WebRTC para audio y video.
 *
 * Flujo:
 * 1. initialize(withVideo) → crea PeerConnectionFactory, audio local y cámara si aplica
 * 2. createOffer()         → llama `onLocalSdp("offer", sdp)` cuando el SDP local está listo
 * 3. createAnswer(offer)   → llama `onLocalSdp("answer", sdp)` tras recibir la offer remota
 * 4. handleAnswer(answer)  → aplica la answer remota
 * 5. addRemoteIce(...)     → agrega ICE candidates del peer remoto
 * 6. Los ICE candidates locales se envían automáticamente vía `onIceCandidate`
 *
 * iceServers: STUN público (Google), TURN propio, Metered.ca (si hay
 * credenciales) y Open Relay como respaldo.
 *
 * Ringback: `startRingbackTone()` genera localmente el tono de espera,
 * repetido cada ~2.5s, hasta que se llama a `stopRingbackTone()` o `release()`.
 *
 * Limpieza:
 * - release() libera TODO (capturador, tracks, PeerConnection, Factory, tono).
 * - La inicialización global de WebRTC se hace una sola vez por proceso;
 *   la factory y las tracks se recrean en cada initialize().
 */
class WebRTCManager(
    private val context: Context,
    private val onLocalSdp: (type: String, sdp: String) -> Unit,
    private val onIceCandidate: (candidate: String, sdpMid: String, sdpMLineIndex: Int) -> Unit,
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit
) {
    companion object {
        private const val TAG = "WebRTCManager"
        // TURN propio — UDP + TCP
        private const val TURN_USER = "TURN_USER_PLACEHOLDER"
        private const val TURN_PASS = "TURN_PASSWORD_PLACEHOLDER"
        @Volatile private var globalInitDone = false
        /**
         * Only `const val` values are read here. They are compile-time constants and inlined, so
         * declaring METERED_* and TURN_PUBLIC_IP further down does not leave them unset during
         * this initializer.
         */
        private val ICE_SERVERS = buildList {
            // STUNs públicos
            add(
                PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer()
            )
            add(
                PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer()
            )
            add(
                PeerConnection.IceServer.builder("stun:stun2.l.google.com:19302").createIceServer()
            )
            // TURN LAN — solo funciona en misma red local (192.168.100.x)
            add(
                PeerConnection.IceServer.builder("turn:192.168.100.3:3478")
                    .setUsername(TURN_USER).setPassword(TURN_PASS)
                    .createIceServer()
            )
            add(
                PeerConnection.IceServer.builder("turn:192.168.100.3:3478?transport=tcp")
                    .setUsername(TURN_USER).setPassword(TURN_PASS)
                    .createIceServer()
            )
            // TURN Tailscale
            add(
                PeerConnection.IceServer.builder("turn:100.93.166.1:3478")
                    .setUsername(TURN_USER).setPassword(TURN_PASS)
                    .createIceServer()
            )
            add(
                PeerConnection.IceServer.builder("turn:100.93.166.1:3478?transport=tcp")
                    .setUsername(TURN_USER).setPassword(TURN_PASS)
                    .createIceServer()
            )
            // TURN público — solo si hay IP pública configurada
            run {
                // A blank value skips both public TURN entries, UDP and TCP, so the list has no
                // host-less URL.
                val pub = TURN_PUBLIC_IP
                if (pub.isNotBlank()) {
                    add(
                        PeerConnection.IceServer.builder("turn:$pub:3478")
                            .setUsername(TURN_USER).setPassword(TURN_PASS)
                            .createIceServer()
                    )
                    add(
                        PeerConnection.IceServer.builder("turn:$pub:3478?transport=tcp")
                            .setUsername(TURN_USER).setPassword(TURN_PASS)
                            .createIceServer()
                    )
                }
            }
            // Metered.ca TURN — solo si hay credenciales (no placeholder)
            if (!METERED_USER.startsWith("XXX") && !METERED_PASS.startsWith("YYY")) {
                add(PeerConnection.IceServer.builder("turn:relay.metered.ca:80")
                    .setUsername(METERED_USER).setPassword(METERED_PASS).createIceServer())
                add(PeerConnection.IceServer.builder("turn:relay.metered.ca:443")
                    .setUsername(METERED_USER).setPassword(METERED_PASS).createIceServer())
                add(PeerConnection.IceServer.builder("turn:relay.metered.ca:443?transport=tcp")
                    .setUsername(METERED_USER).setPassword(METERED_PASS).createIceServer())
                add(PeerConnection.IceServer.builder("turns:relay.metered.ca:443?transport=tcp")
                    .setUsername(METERED_USER).setPassword(METERED_PASS).createIceServer())
            }
            // Open Relay como respaldo público
            add(
                PeerConnection.IceServer.builder("turn:openrelay.metered.ca:443?transport=tcp")
                    .setUsername("openrelayproject").setPassword("openrelayproject")
                    .createIceServer()
            )
        }
        private const val METERED_USER = "XXXXXXXXXXXXXXXXXXXXXXXX"
        private const val METERED_PASS = "YYYYYYYYYYYYYYYYYYYYYYYY"

        // IP pública del router. Si queda vacía, esos servidores TURN se omiten.
        private const val TURN_PUBLIC_IP = ""


        /**
         * Inicializa PeerConnectionFactory una sola vez por proceso.
         * initialize() lo llama siempre antes de crear la factory.
         */
        fun ensureGlobalInit(ctx: Context) {
            // Double-checked locking. The unsynchronized read is only valid because globalInitDone
            // is @Volatile. The second check inside the lock stops two threads from both calling
            // PeerConnectionFactory.initialize.
            if (!globalInitDone) {
                synchronized(this) {
                    if (!globalInitDone) {
                        PeerConnectionFactory.initialize(
                            PeerConnectionFactory.InitializationOptions.builder(ctx)
                                .setEnableInternalTracer(false)
                                .createInitializationOptions()
                        )
                        // This is set only after initialize returns. If it throws, the flag stays
                        // false and the next call tries again.
                        globalInitDone = true
                        Log.d(TAG, "PeerConnectionFactory global init ✅")
                    }
                }
            }
        }
    }

    // ── Estado ────────────────────────────────────────────────────────────────

    private val eglBase: EglBase = EglBase.create()
    val eglBaseContext: EglBase.Context get() = eglBase.eglBaseContext

    /**
     * Mode and speaker are process-wide audio state. initialize saves them and release restores
     * them, so other apps get the device back as it was.
     */
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var factory: PeerConnectionFactory? = null

    // Se crea una vez en initialize() y vive hasta release()
    internal var peerConn: PeerConnection? = null

    private var localAudioTrack: AudioTrack? = null
    private var audioSource: AudioSource? = null
    private var videoSource: VideoSource? = null
    var localVideoTrack: VideoTrack? = null
        private set
    var remoteVideoTrack: VideoTrack? = null
        private set

    private var videoCapturer: CameraVideoCapturer? = null
    private var surfTexHelper: SurfaceTextureHelper? = null

    private var pendingLocalSink: VideoSink? = null
    private var pendingRemoteSink: VideoSink? = null

    // Tono de espera local (lado caller mientras repica el destino)
    private var ringbackTone: ToneGenerator? = null
    private var ringbackThread: Thread? = null

    /**
     * This is read from WebRTC callback threads in PcObserver, so it is volatile. Once it is true,
     * connection-state callbacks are dropped.
     */
    @Volatile private var released = false
    private var prevAudioMode = AudioManager.MODE_NORMAL
    private var prevSpeaker = false

    // ── Inicialización ────────────────────────────────────────────────────────

    @SuppressLint("MissingPermission")
    fun initialize(withVideo: Boolean = false) {
        // Verificar RECORD_AUDIO en runtime — obligatorio en Android 6+
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // onDisconnected is reported synchronously here, before any factory or PeerConnection
            // exists. Callers must tolerate that, and peerConn stays null.
            Log.e(TAG, "❌ RECORD_AUDIO no otorgado — no se puede iniciar la llamada")
            onDisconnected()
            return
        }
        // Video solo si ya tiene el permiso CAMERA concedido explícitamente
        val canVideo = withVideo &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        try {
            // Inicialización global (idempotente)
            ensureGlobalInit(context)

            // The ADM is handed to the factory, which keeps its own reference to it; this one is
            // released once the factory exists.
            val adm = JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .createAudioDeviceModule()

            val factoryBuilder = PeerConnectionFactory.builder()
                .setOptions(PeerConnectionFactory.Options())
                .setAudioDeviceModule(adm)
            // The video encoder is attached only when video is possible. The decoder is always
            // attached, so a remote video m-line can be decoded even without a local camera.
            if (canVideo) {
                factoryBuilder.setVideoEncoderFactory(
                    DefaultVideoEncoderFactory(eglBaseContext, true, true)
                )
            }
            factoryBuilder.setVideoDecoderFactory(
                DefaultVideoDecoderFactory(eglBaseContext)
            )
            factory = factoryBuilder.createPeerConnectionFactory()
            adm.release()
            val rtcConfig = PeerConnection.RTCConfiguration(ICE_SERVERS).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                // GATHER_CONTINUALLY keeps collecting candidates after the first round. Local
                // candidates can therefore reach onIceCandidate at any time until release().
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            }
            // This must come after global init and factory creation. createPeerConnection can
            // return null, and the later peerConn?. calls then do nothing.
            peerConn = factory!!.createPeerConnection(rtcConfig, PcObserver())

            // Audio (siempre)
            val audioConstraints = MediaConstraints().apply {
                mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
                mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))
                mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
            }
            audioSource = factory!!.createAudioSource(audioConstraints)
            localAudioTrack = factory!!.createAudioTrack("audio0", audioSource!!).also { it.setEnabled(true) }
            // Audio is added before any camera track. With Unified Plan, the audio transceiver
            // therefore comes first in the offer.
            peerConn?.addTrack(localAudioTrack!!, listOf("stream0"))

            // Video (opcional)
            if (canVideo) {
                initCamera()
            }

            // The previous values are saved just before they are overwritten. If anything above
            // threw, this is skipped, and release() restores the defaults held in the fields.
            prevAudioMode = audioManager.mode
            prevSpeaker   = audioManager.isSpeakerphoneOn
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = false
            Log.d(TAG, "✅ WebRTC listo — audio=ON  video=$canVideo")
        } catch (e: SecurityException) {
            Log.e(TAG, "SecurityException en init: ${e.message}")
            onDisconnected()
        } catch (e: Exception) {
            Log.e(TAG, "Error en initialize: ${e.message}", e)
            onDisconnected()
        }
    }

    @SuppressLint("MissingPermission")
    private fun initCamera() {
        val f = factory ?: return
        val enumerator = Camera2Enumerator(context)
        // The front camera is preferred. Otherwise any camera is used. With no camera at all, the
        // call goes on audio only.
        val cam = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
            ?: enumerator.deviceNames.firstOrNull() ?: return
        // The capturer must be initialized with the helper and the source observer before
        // startCapture. Frames are delivered on the SurfaceTextureHelper thread.
        videoCapturer = enumerator.createCapturer(cam, null) ?: return

        surfTexHelper = SurfaceTextureHelper.create("VidCap", eglBaseContext)
        val source = f.createVideoSource(false).also { videoSource = it }
        videoCapturer!!.initialize(surfTexHelper, context, source.capturerObserver)
        // 1280x720 at 30 fps is a requested format. The camera may pick the closest format it
        // supports.
        videoCapturer!!.startCapture(1280, 720, 30)

        localVideoTrack = f.createVideoTrack("video0", source).also { it.setEnabled(true) }
        peerConn?.addTrack(localVideoTrack!!, listOf("stream0"))

        // Si setLocalVideoSink() se llamó ANTES de que la cámara estuviera lista,
        // el sink pendiente se conecta ahora.
        pendingLocalSink?.let { localVideoTrack?.addSink(it) }
        Log.d(TAG, "📹 Cámara activa")
    }

    // ── Video sinks (conexión a SurfaceViewRenderer de la UI) ────────────────

    fun setLocalVideoSink(sink: VideoSink) {
        // The sink is stored even with no track yet, so initCamera can attach it later. A second
        // call adds the new sink without removing the earlier one.
        pendingLocalSink = sink
        localVideoTrack?.addSink(sink)
    }

    fun setRemoteVideoSink(sink: VideoSink) {
        // onAddTrack uses the same pattern for the remote side, because the remote track can
        // arrive before or after the UI sets its sink.
        pendingRemoteSink = sink
        remoteVideoTrack?.addSink(sink)
    }

    fun flipCamera() {
        videoCapturer?.switchCamera(null)
    }

    // ── SDP ───────────────────────────────────────────────────────────────────

    fun createOffer() {
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            // Receiving video is offered only when a local camera track exists. An audio-only
            // caller will not ask for the callee's video.
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", if (localVideoTrack != null) "true" else "false"))
        }
        peerConn?.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                sdp ?: return
                // The offer is sent to signaling only after setLocalDescription succeeds, never
                // straight from onCreateSuccess.
                peerConn?.setLocalDescription(SimpleSdpObserver("setLocalOffer") {
                    onLocalSdp("offer", sdp.description)
                }, sdp)
            }
            override fun onCreateFailure(e: String?) { Log.e(TAG, "createOffer fail: $e"); if (!released) onDisconnected() }
            override fun onSetSuccess() {}
            override fun onSetFailure(e: String?) {}
        }, constraints)
    }

    fun createAnswer(offerSdp: String) {
        // The answer is created only inside the set-remote success callback. Creating it earlier
        // fails, because there is no remote offer yet.
        peerConn?.setRemoteDescription(SimpleSdpObserver("setRemoteOffer") {
            val constraints = MediaConstraints().apply {
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                // The answer always accepts video. With Unified Plan, the answer can only carry
                // media lines the offer already has.
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
            }
            peerConn?.createAnswer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    sdp ?: return
                    peerConn?.setLocalDescription(SimpleSdpObserver("setLocalAnswer") {
                        onLocalSdp("answer", sdp.description)
                    }, sdp)
                }
                override fun onCreateFailure(e: String?) { Log.e(TAG, "createAnswer fail: $e"); if (!released) onDisconnected() }
                override fun onSetSuccess() {}
                override fun onSetFailure(e: String?) {}
            }, constraints)
        }, SessionDescription(SessionDescription.Type.OFFER, offerSdp))
    }

    fun handleAnswer(answerSdp: String) {
        peerConn?.setRemoteDescription(
            SimpleSdpObserver("setRemoteAnswer") { Log.d(TAG, "Answer remota establecida ✅") },
            SessionDescription(SessionDescription.Type.ANSWER, answerSdp)
        )
    }

    fun addRemoteIce(sdp: String, sdpMid: String, sdpMLineIndex: Int) {
        // Argument order differs: IceCandidate takes (sdpMid, index, sdp), while this method takes
        // sdp first.
        peerConn?.addIceCandidate(IceCandidate(sdpMid, sdpMLineIndex, sdp))
    }

    fun setMicEnabled(enabled: Boolean) { localAudioTrack?.setEnabled(enabled) }
    fun setSpeakerEnabled(enabled: Boolean) { audioManager.isSpeakerphoneOn = enabled }

    // ── Tono de espera (ringback) ────────────────────────────────────────────

    /**
     * Toca el tono de espera localmente cada ~2.5s en un hilo aparte, hasta que
     * se llame a stopRingbackTone() o release().
     */
    fun startRingbackTone() {
        // Any earlier ringback is stopped first, so repeated calls never leave two tone threads
        // running.
        stopRingbackTone()
        val t = Thread {
            try {
                val generator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80)
                // This field is written from the tone thread, under the same lock as
                // stopRingbackTone. A thread already stopped releases its own generator and leaves
                // the field to the ringback that replaced it.
                synchronized(this) { if (Thread.currentThread().isInterrupted) { generator.release(); return@Thread }; ringbackTone = generator }
                while (!Thread.currentThread().isInterrupted) {
                    // The tone lasts 1200 ms and the cycle is 2500 ms, leaving about 1.3 s of
                    // silence per cycle.
                    generator.startTone(ToneGenerator.TONE_SUP_RINGTONE, 1200)
                    // interrupt() wakes this sleep with InterruptedException, so the catch below
                    // exits the thread without reaching generator.release().
                    Thread.sleep(2500)
                }
                generator.release()
            } catch (_: InterruptedException) {
            } catch (e: Exception) {
                Log.e(TAG, "Ringback error: ${e.message}")
            }
        }
        // As a daemon thread, a forgotten ringback does not keep the process alive.
        t.isDaemon = true
        t.start()
        ringbackThread = t
    }

    fun stopRingbackTone() = synchronized(this) {
        ringbackThread?.interrupt(); ringbackThread = null
        ringbackTone?.stopTone()
        ringbackTone?.release()
        ringbackTone = null
    }

    // ── Limpieza ─────────────────────────────────────────────────────────────

    /**
     * Libera TODO lo de esta llamada, incluida la PeerConnectionFactory de esta
     * instancia. Idempotente (safe llamarlo dos veces).
     */
    fun release() {
        // This guard makes a second call return at once. Volatile makes the flag visible to
        // observer threads.
        if (released) return
        released = true
        stopRingbackTone()
        try {
            // stopCapture runs in its own try, so a failure here still lets the rest of the
            // teardown run.
            videoCapturer?.stopCapture()
        } catch (_: Exception) {}
        try {
            videoCapturer?.dispose()
            surfTexHelper?.dispose()
            localAudioTrack?.setEnabled(false)
            localVideoTrack?.setEnabled(false)
            // close() primero (frena ICE y RTP), dispose() después
            val pc = peerConn
            // peerConn is cleared before close(), so concurrent SDP and ICE calls see null and do
            // nothing.
            peerConn = null
            pc?.close(); pc?.dispose()
            localAudioTrack?.dispose()
            localVideoTrack?.dispose()
            audioSource?.dispose()
            videoSource?.dispose()
            // The factory is disposed only after the PeerConnection, tracks and sources that it
            // created.
            factory?.dispose()
            // The EGL context is released here, so this instance cannot be initialized again after
            // release().
            eglBase.release()
            audioManager.isSpeakerphoneOn = prevSpeaker
            audioManager.mode = prevAudioMode
        } catch (e: Exception) {
            Log.e(TAG, "Error release: ${e.message}")
        }
        // These fields are cleared even if the teardown above threw partway, so no disposed object
        // is reachable afterwards.
        factory = null
        localAudioTrack = null
        localVideoTrack = null
        audioSource = null
        videoSource = null
        remoteVideoTrack = null
        videoCapturer = null
        surfTexHelper = null
        Log.d(TAG, "WebRTC liberado")
    }

    // ── PeerConnection.Observer ───────────────────────────────────────────────

    private inner class PcObserver : PeerConnection.Observer {
        override fun onIceCandidate(c: IceCandidate?) {
            c ?: return
            // A null sdpMid is sent as an empty string, never as null.
            onIceCandidate(c.sdp, c.sdpMid ?: "", c.sdpMLineIndex)
        }
        override fun onConnectionChange(s: PeerConnection.PeerConnectionState?) {
            // After release(), CLOSED from pc.close() is ignored, so onDisconnected is not fired
            // for a hang-up that was already local.
            if (released) return
            Log.d(TAG, "PeerConnection → $s")
            when (s) {
                PeerConnection.PeerConnectionState.CONNECTED -> onConnected()
                PeerConnection.PeerConnectionState.FAILED,
                PeerConnection.PeerConnectionState.CLOSED    -> onDisconnected()
                else -> {}
            }
        }
        override fun onAddTrack(r: RtpReceiver?, streams: Array<out MediaStream>?) {
            val track = r?.track()
            // Only video tracks are kept. Remote audio plays through the audio device module with
            // no sink.
            if (track is VideoTrack) {
                remoteVideoTrack = track
                pendingRemoteSink?.let { track.addSink(it) }
                Log.d(TAG, "📹 Video remoto recibido")
            }
        }
        // Requeridos por la interfaz, sin uso
        override fun onSignalingChange(s: PeerConnection.SignalingState?) {}
        override fun onIceConnectionChange(s: PeerConnection.IceConnectionState?) {}
        override fun onIceConnectionReceivingChange(b: Boolean) {}
        override fun onIceGatheringChange(s: PeerConnection.IceGatheringState?) {}
        override fun onIceCandidatesRemoved(a: Array<out IceCandidate>?) {}
        override fun onAddStream(s: MediaStream?) {}
        override fun onRemoveStream(s: MediaStream?) {}
        override fun onDataChannel(c: DataChannel?) {}
        override fun onRenegotiationNeeded() {}
    }

    // ── SdpObserver ───────────────────────────────────────────────────────────

    private inner class SimpleSdpObserver(
        private val tag: String,
        private val onSuccess: () -> Unit = {}
    ) : SdpObserver {
        // Only set operations report success. Every callback used with this class wraps a
        // setLocalDescription or setRemoteDescription. A failure ends the call, as a lost
        // connection does.
        override fun onSetSuccess()                          { onSuccess() }
        override fun onCreateSuccess(p: SessionDescription?) {}
        override fun onCreateFailure(e: String?)             { Log.e("SdpObs", "$tag create: $e"); if (!released) onDisconnected() }
        override fun onSetFailure(e: String?)                { Log.e("SdpObs", "$tag set: $e"); if (!released) onDisconnected() }
    }
}
