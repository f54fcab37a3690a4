/*
 * Runs a mesh group call over WebRTC, with one PeerConnection per remote participant, all built
 * from a single factory and sharing the same local audio track and, when available, camera track.
 * initialize must run first, because addParticipant returns early while the factory is null.
 * release ends the instance for good, and after it both methods refuse work. Signalling leaves
 * through onSendSignal and comes back through handleOffer, handleAnswer and handleIce, which find
 * the participant's entry in the connections map. PeerObserver turns each connection's state
 * changes and incoming tracks into the connected, disconnected and remote-video callbacks.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.concurrent.ConcurrentHashMap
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
 * Gestiona N conexiones WebRTC punto-a-punto para llamadas grupales.
 * Mesh topology: cada participante se conecta directamente a todos los demás.
 */
class GroupCallManager(
    private val context: Context,
    val isVideo: Boolean,
    /** Llamado cuando se necesita enviar una señal SDP/ICE a un peer */
    private val onSendSignal: (
        to: String,
        type: String,
        sdp: String,
        sdpMid: String?,
        sdpMLineIndex: Int?
    ) -> Unit,
    /** Video remoto de un participante actualizado */
    private val onRemoteVideoTrack: (participantId: String, track: VideoTrack?) -> Unit,
    /** Un participante se conectó exitosamente (PeerConnection CONNECTED) */
    private val onParticipantConnected: (participantId: String) -> Unit,
    /** Un participante se desconectó (FAILED / CLOSED) */
    private val onParticipantDisconnected: (participantId: String) -> Unit
) {
    companion object {
        private const val TAG = "GroupCallManager"

        /**
         * STUN and TURN servers given to every connection that addParticipant builds. The TURN
         * entries carry credentials so relayed candidates can be gathered when no direct path
         * works.
         */
        private val ICE_SERVERS = listOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
            PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),
            PeerConnection.IceServer.builder("turn:203.0.113.10:3478")
                .setUsername("TURN_USERNAME_PLACEHOLDER").setPassword("TURN_PASSWORD_PLACEHOLDER").createIceServer(),
            PeerConnection.IceServer.builder("turn:203.0.113.11:3478")
                .setUsername("TURN_USERNAME_PLACEHOLDER").setPassword("TURN_PASSWORD_PLACEHOLDER").createIceServer(),
            PeerConnection.IceServer.builder("turn:openrelay.metered.ca:443?transport=tcp")
                .setUsername("openrelayproject").setPassword("openrelayproject").createIceServer()
        )
    }

    /** EglBase compartido */
    val eglBase: EglBase = EglBase.create()

    /**
     * Null until initialize succeeds. addParticipant and initCamera both return early while it is
     * null.
     */
    private var factory: PeerConnectionFactory? = null
    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null
    private var videoCapturer: CameraVideoCapturer? = null
    private var audioSource: AudioSource? = null
    private var videoSource: VideoSource? = null
    private var surfTexHelper: SurfaceTextureHelper? = null
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Audio mode saved by initialize before it switches to communication mode, and put back by
     * release.
     */
    private var prevAudioMode = AudioManager.MODE_NORMAL

    /**
     * One entry per remote participant id. PeerObserver callbacks, which WebRTC delivers on its
     * own thread, read and update it alongside the caller's thread.
     */
    private val connections = ConcurrentHashMap<String, ParticipantConn>()

    /**
     * Set once by release and never cleared. It is volatile so observer callbacks on other threads
     * see it and stop reporting.
     */
    @Volatile private var released = false

    /**
     * remoteVideo is filled in by onAddTrack and read by setRemoteVideoSink. connected follows the
     * CONNECTED, FAILED and CLOSED states seen in onConnectionChange.
     */
    class ParticipantConn(
        val id: String,
        val peerConn: PeerConnection,
        var remoteVideo: VideoTrack? = null,
        var connected: Boolean = false
    )

    // ─── Inicializar factory + tracks locales ─────────────────────────────────

    fun initialize() {
        /**
         * A released manager has already disposed its factory and eglBase, so it cannot be set up
         * again.
         */
        if (released) return
        /**
         * Exceptions are only logged, so fields not reached stay null. If the factory was never
         * created, later addParticipant calls do nothing.
         */
        try {
            // Inicialización global de WebRTC
            WebRTCManager.ensureGlobalInit(context)

            // Video is sent only when the caller asked for it and CAMERA is already granted.
            // Without the permission the call quietly continues without a camera; the decoder
            // factory is installed anyway, so peers' video can still be received.
            val usingVideo = isVideo && ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

            // Módulo de audio propio de esta fábrica
            val audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .createAudioDeviceModule()

            val builder = PeerConnectionFactory.builder()
                .setOptions(PeerConnectionFactory.Options())
                .setAudioDeviceModule(audioDeviceModule)

            // The hardware-capable encoder is installed only when a camera track will be sent.
            if (usingVideo) {
                builder.setVideoEncoderFactory(
                    DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true)
                )
            }
            builder.setVideoDecoderFactory(
                DefaultVideoDecoderFactory(eglBase.eglBaseContext)
            )
            // Each manager builds its own factory with its own audio module. release() disposes
            // it, so one instance is good for a single call. The factory keeps its own reference
            // to the module, so this one is released here.
            factory = builder.createPeerConnectionFactory()
            audioDeviceModule.release()

            // Audio local
            val audioConstraints = MediaConstraints().apply {
                // Ask the audio source for echo cancellation, noise suppression and gain control
                // on top of the hardware effects requested for the module.
                mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
                mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))
                mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
            }
            // factory was assigned just above, so these assertions hold once
            // createPeerConnectionFactory returns.
            audioSource = factory!!.createAudioSource(audioConstraints)
            localAudioTrack = factory!!.createAudioTrack("groupAudio0", audioSource!!).apply {
                setEnabled(true)
            }

            // Video local (solo con video y permiso de cámara)
            if (usingVideo) initCamera()

            // Audio al altavoz
            prevAudioMode = audioManager.mode
            // Communication mode with speakerphone on routes call audio to the loudspeaker. Both
            // settings are undone in release.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true

            Log.d(TAG, "✅ GroupCallManager listo — audio=ON  video=$usingVideo")
        } catch (e: Exception) {
            Log.e(TAG, "Error en initialize: ${e.message}", e)
        }
    }

    /**
     * Picks the first front-facing camera, or else the first camera of any kind. With no camera,
     * or no capturer, it returns and the call stays audio-only. Capture runs at 1280x720 and 30
     * fps into videoSource through the SurfaceTextureHelper, and the resulting track is what
     * addParticipant attaches to each new connection.
     */
    private fun initCamera() {
        val f = factory ?: return
        val enumerator = Camera2Enumerator(context)
        val cam = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
            ?: enumerator.deviceNames.firstOrNull()
            ?: return
        videoCapturer = enumerator.createCapturer(cam, null) ?: return
        surfTexHelper = SurfaceTextureHelper.create("GrpVidCap", eglBase.eglBaseContext)
        videoSource = f.createVideoSource(false)
        videoCapturer!!.initialize(surfTexHelper, context, videoSource!!.capturerObserver)
        videoCapturer!!.startCapture(1280, 720, 30)
        localVideoTrack = f.createVideoTrack("groupVideo0", videoSource!!).apply {
            setEnabled(true)
        }
        Log.d(TAG, "📹 Cámara grupal activa")
    }

    // ─── Gestión de participantes ─────────────────────────────────────────────

    /**
     * @param isCaller true = este lado crea y envía el offer
     *                 false = se espera el offer del otro participante
     */
    fun addParticipant(participantId: String, isCaller: Boolean) {
        // Duplicate ids are ignored, so a second call for the same participant keeps the existing
        // connection and sends no new offer.
        if (released || connections.containsKey(participantId)) return
        val f = factory ?: return

        val rtcConfig = PeerConnection.RTCConfiguration(ICE_SERVERS).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // Continual gathering keeps new candidates flowing through onIceCandidate after the
            // first batch, for example when the network changes.
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }

        val pc = f.createPeerConnection(rtcConfig, PeerObserver(participantId)) ?: return
        // Tracks are attached only here, so each connection carries whatever local tracks exist
        // when it is created. Both tracks share one stream id so the remote side groups them.
        localAudioTrack?.let { pc.addTrack(it, listOf("groupStream")) }
        localVideoTrack?.let { pc.addTrack(it, listOf("groupStream")) }

        // The entry must be in the map before createOfferFor runs, because that method looks the
        // connection up by id.
        connections[participantId] = ParticipantConn(participantId, pc)
        Log.d(TAG, "Peer añadido: $participantId  isCaller=$isCaller  (total: ${connections.size})")

        if (isCaller) createOfferFor(participantId)
    }

    /**
     * The entry is removed from the map first, so later signals or observer updates for this id
     * find nothing. The callbacks then clear its video and report it gone.
     */
    fun removeParticipant(participantId: String) {
        val conn = connections.remove(participantId) ?: return
        try { conn.peerConn.close(); conn.peerConn.dispose() } catch (_: Exception) {}
        onRemoteVideoTrack(participantId, null)
        onParticipantDisconnected(participantId)
        Log.d(TAG, "Peer eliminado: $participantId  (restantes: ${connections.size})")
    }

    /**
     * Returns a snapshot copy, so a caller iterating it is not affected by joins or leaves
     * happening meanwhile.
     */
    fun getParticipantIds(): Set<String> = connections.keys.toSet()

    // ─── SDP / ICE ────────────────────────────────────────────────────────────

    fun createOfferFor(participantId: String) {
        val conn = connections[participantId] ?: return
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", if (isVideo) "true" else "false"))
        }
        conn.peerConn.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                sdp ?: return
                conn.peerConn.setLocalDescription(SimpleSdpObs("setLocalOffer/$participantId") {
                    onSendSignal(participantId, "group_webrtc_offer", sdp.description, null, null)
                }, sdp)
            }
            // Creation failures are only logged. The participant stays in the map with no offer
            // sent and no retry.
            override fun onCreateFailure(e: String?) {
                Log.e(TAG, "createOffer/$participantId fail: $e")
            }
            override fun onSetSuccess() {}
            override fun onSetFailure(e: String?) {}
        }, constraints)
    }

    /**
     * An offer from an unknown id first creates a callee-side connection, then recurses once. If
     * addParticipant bailed, because the manager is released or has no factory, the offer is
     * dropped.
     */
    fun handleOffer(from: String, sdp: String) {
        // Auto-añadir si llega offer de alguien no registrado aún
        if (!connections.containsKey(from)) {
            addParticipant(from, isCaller = false)
            if (connections.containsKey(from)) handleOffer(from, sdp)
            return
        }
        val conn = connections[from] ?: return

        // The answer is created inside the set-remote success callback, because an answer can only
        // be made once the offer is applied. It is sent only after it is set locally.
        conn.peerConn.setRemoteDescription(SimpleSdpObs("setRemoteOffer/$from") {
            val constraints = MediaConstraints().apply {
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                // Unlike createOfferFor, the answer always asks to receive video, whatever isVideo
                // is.
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
            }
            conn.peerConn.createAnswer(object : SdpObserver {
                override fun onCreateSuccess(answer: SessionDescription?) {
                    answer ?: return
                    conn.peerConn.setLocalDescription(SimpleSdpObs("setLocalAnswer/$from") {
                        onSendSignal(from, "group_webrtc_answer", answer.description, null, null)
                    }, answer)
                }
                override fun onCreateFailure(e: String?) { Log.e(TAG, "createAnswer/$from fail: $e") }
                override fun onSetSuccess() {}
                override fun onSetFailure(e: String?) {}
            }, constraints)
        }, SessionDescription(SessionDescription.Type.OFFER, sdp))
    }

    fun handleAnswer(from: String, sdp: String) {
        // Answers from ids with no connection are ignored. Failures to apply one are only logged
        // by SimpleSdpObs.
        connections[from]?.peerConn?.setRemoteDescription(
            SimpleSdpObs("setRemoteAnswer/$from"),
            SessionDescription(SessionDescription.Type.ANSWER, sdp)
        )
    }

    fun handleIce(from: String, sdp: String, sdpMid: String, sdpMLineIndex: Int) {
        // Candidates for unknown ids are dropped. The parameter named sdp carries the candidate
        // line itself.
        connections[from]?.peerConn?.addIceCandidate(
            IceCandidate(sdpMid, sdpMLineIndex, sdp)
        )
    }

    // ─── Controles de llamada ─────────────────────────────────────────────────

    fun setMicEnabled(enabled: Boolean) { localAudioTrack?.setEnabled(enabled) }
    /**
     * Disabling the track sends no frames to peers without stopping camera capture or
     * renegotiating.
     */
    fun setCameraEnabled(enabled: Boolean) { localVideoTrack?.setEnabled(enabled) }

    /**
     * Each call adds another sink, and none are removed here.
     */
    fun setLocalVideoSink(sink: VideoSink) { localVideoTrack?.addSink(sink) }

    fun setRemoteVideoSink(participantId: String, sink: VideoSink) {
        // Does nothing until onAddTrack has stored that participant's video track.
        connections[participantId]?.remoteVideo?.addSink(sink)
    }

    fun setSpeakerEnabled(enabled: Boolean) { audioManager.isSpeakerphoneOn = enabled }
    /**
     * Switches between the device's cameras. It does nothing when no capturer was created.
     */
    fun flipCamera() { videoCapturer?.switchCamera(null) }
    fun getLocalVideoTrack() = localVideoTrack

    // ─── Liberar todos los recursos ───────────────────────────────────────────

    fun release() {
        if (released) return
        // Marked first so observer callbacks fired by the closes below are ignored.
        released = true
        // Capture stops and every connection is closed before the tracks, sources, factory and EGL
        // context they use are disposed.
        try { videoCapturer?.stopCapture() } catch (_: Exception) {}
        connections.values.forEach {
            try { it.peerConn.close(); it.peerConn.dispose() } catch (_: Exception) {}
        }
        connections.clear()
        try {
            videoCapturer?.dispose(); surfTexHelper?.dispose()
            // Tracks are disabled before disposal, and the factory is disposed only after
            // everything made from it.
            localAudioTrack?.setEnabled(false); localVideoTrack?.setEnabled(false)
            localAudioTrack?.dispose(); localVideoTrack?.dispose()
            audioSource?.dispose(); videoSource?.dispose(); factory?.dispose(); eglBase.release()
            audioManager.isSpeakerphoneOn = false
            audioManager.mode = prevAudioMode
        } catch (e: Exception) { Log.e(TAG, "Error release: ${e.message}") }
        Log.d(TAG, "GroupCallManager liberado")
    }

    // ─── Observadores ─────────────────────────────────────────────────────────

    private inner class PeerObserver(private val participantId: String) : PeerConnection.Observer {
        override fun onIceCandidate(c: IceCandidate?) {
            // A missing sdpMid is sent as an empty string, since handleIce on the receiving side
            // takes a non-null mid.
            c ?: return
            onSendSignal(participantId, "group_webrtc_ice", c.sdp, c.sdpMid ?: "", c.sdpMLineIndex)
        }
        override fun onConnectionChange(s: PeerConnection.PeerConnectionState?) {
            // Ignored after release. FAILED and CLOSED report a disconnection but leave the entry
            // in connections, so removal is left to removeParticipant.
            if (released) return
            Log.d(TAG, "[$participantId] → $s")
            when (s) {
                PeerConnection.PeerConnectionState.CONNECTED -> {
                    connections[participantId]?.connected = true
                    onParticipantConnected(participantId)
                }
                PeerConnection.PeerConnectionState.FAILED,
                PeerConnection.PeerConnectionState.CLOSED -> {
                    connections[participantId]?.connected = false
                    onParticipantDisconnected(participantId)
                }
                else -> {}
            }
        }
        /**
         * Only video tracks are reported. Remote audio needs no handling here and produces no
         * callback.
         */
        override fun onAddTrack(r: RtpReceiver?, streams: Array<out MediaStream>?) {
            val t = r?.track() ?: return
            if (t is VideoTrack) {
                connections[participantId]?.remoteVideo = t
                onRemoteVideoTrack(participantId, t)
                Log.d(TAG, "📹 Video remoto recibido de $participantId")
            }
        }
        override fun onAddStream(s: MediaStream?) {}
        override fun onDataChannel(c: DataChannel?) {}
        override fun onIceCandidatesRemoved(a: Array<out IceCandidate>?) {}
        override fun onIceConnectionChange(s: PeerConnection.IceConnectionState?) {}
        override fun onIceConnectionReceivingChange(b: Boolean) {}
        override fun onIceGatheringChange(s: PeerConnection.IceGatheringState?) {}
        override fun onRemoveStream(s: MediaStream?) {}
        override fun onRenegotiationNeeded() {}
        override fun onSignalingChange(s: PeerConnection.SignalingState?) {}
    }

    /**
     * Used only for set operations. onSuccess runs on onSetSuccess, and the default no-op serves
     * handleAnswer, which has nothing more to do.
     */
    private class SimpleSdpObs(
        private val tag: String,
        private val onSuccess: () -> Unit = {}
    ) : SdpObserver {
        override fun onCreateSuccess(p: SessionDescription?) {}
        override fun onSetSuccess() { onSuccess() }
        override fun onCreateFailure(e: String?) { Log.e("GrpSdp", "$tag create: $e") }
        override fun onSetFailure(e: String?) { Log.e("GrpSdp", "$tag set: $e") }
    }
}
