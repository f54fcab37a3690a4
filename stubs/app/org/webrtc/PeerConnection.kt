// Stand-in for the WebRTC library (org.webrtc): peer connection signalling. No media is carried, but offers,
// answers and ICE candidates are made from the tracks the app adds, so two apps connect through the chat server.
// Observer and SdpObserver callbacks come on a signalling thread, as with the real library.
package org.webrtc

import java.util.concurrent.Executors
import kotlin.random.Random

class PeerConnection(private val observer: Observer) {
    enum class SdpSemantics { UNIFIED_PLAN }
    enum class ContinualGatheringPolicy { GATHER_CONTINUALLY }
    enum class PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    /**
     * These enums have no constants here, unlike WebRTC, and onSignalingChange,
     * onIceConnectionChange and onIceGatheringChange are never called.
     */
    enum class SignalingState
    enum class IceConnectionState
    enum class IceGatheringState

    class IceServer(val uri: String, val username: String, val password: String) {
        class Builder(private val uri: String) {
            private var username = ""
            private var password = ""
            fun setUsername(u: String) = apply { username = u }
            fun setPassword(p: String) = apply { password = p }
            fun createIceServer() = IceServer(uri, username, password)
        }
        companion object { fun builder(uri: String) = Builder(uri) }
    }

    class RTCConfiguration(val iceServers: List<IceServer>) {
        var sdpSemantics = SdpSemantics.UNIFIED_PLAN
        var continualGatheringPolicy = ContinualGatheringPolicy.GATHER_CONTINUALLY
    }

    interface Observer {
        fun onSignalingChange(newState: SignalingState?)
        fun onIceConnectionChange(newState: IceConnectionState?)
        fun onConnectionChange(newState: PeerConnectionState?) {}
        fun onIceConnectionReceivingChange(receiving: Boolean)
        fun onIceGatheringChange(newState: IceGatheringState?)
        fun onIceCandidate(candidate: IceCandidate?)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?)
        fun onAddStream(stream: MediaStream?)
        fun onRemoveStream(stream: MediaStream?)
        fun onDataChannel(dataChannel: DataChannel?)
        fun onRenegotiationNeeded()
        fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {}
    }

    private class MLine(val kind: String, var dir: String)

    private val sessionId = Random.nextLong(1, Long.MAX_VALUE)
    private val port = Random.nextInt(49152, 65535)
    private val tracks = mutableListOf<MediaStreamTrack>()
    private val remoteCandidates = mutableListOf<IceCandidate>()
    private var local: SessionDescription? = null
    private var remote: SessionDescription? = null
    /**
     * State only moves from NEW to CONNECTED, or to CLOSED; no connectivity check runs, unlike
     * WebRTC.
     */
    @Volatile private var state = PeerConnectionState.NEW

    fun addTrack(track: MediaStreamTrack, streamIds: List<String>): RtpSender {
        tracks += track
        return RtpSender()
    }

    /** One sendrecv m-line per added track, plus a recvonly one for a kind asked for by OfferToReceive* and not sent. */
    fun createOffer(observer: SdpObserver, constraints: MediaConstraints) = post {
        val lines = tracks.map { MLine(kind(it), "sendrecv") }.toMutableList()
        for (k in listOf("audio", "video")) {
            val wanted = constraints.mandatory.any { it.key == "OfferToReceive" + k.replaceFirstChar(Char::uppercase) && it.value == "true" }
            if (wanted && lines.none { it.kind == k }) lines += MLine(k, "recvonly")
        }
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdp(lines)))
    }

    /** The offer's m-lines, each sending one added track of its kind when the offerer receives it. */
    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) = post {
        val offer = remote?.takeIf { it.type == SessionDescription.Type.OFFER }
            ?: return@post observer.onCreateFailure("no remote offer")
        val free = tracks.toMutableList()
        val lines = mLines(offer.description).map { m ->
            val send = free.firstOrNull { kind(it) == m.kind && (m.dir == "sendrecv" || m.dir == "recvonly") }
            if (send != null) free.remove(send)
            val recv = m.dir == "sendrecv" || m.dir == "sendonly"
            MLine(m.kind, if (send != null) (if (recv) "sendrecv" else "sendonly") else if (recv) "recvonly" else "inactive")
        }
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, sdp(lines)))
    }

    /** Applies the description, then gathers one host candidate per m-line. */
    fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) = post {
        if (state == PeerConnectionState.CLOSED) return@post observer.onSetFailure("closed")
        local = sdp
        observer.onSetSuccess()
        mLines(sdp.description).forEachIndexed { i, _ ->
            this.observer.onIceCandidate(IceCandidate("$i", i, "candidate:${i + 1} 1 udp 2122260223 127.0.0.1 $port typ host"))
        }
        checkConnected()
    }

    /** Applies the description and reports a remote track for each m-line the other side sends on. */
    fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) = post {
        if (state == PeerConnectionState.CLOSED) return@post observer.onSetFailure("closed")
        remote = sdp
        for (m in mLines(sdp.description)) if (m.dir == "sendrecv" || m.dir == "sendonly") {
            this.observer.onAddTrack(RtpReceiver(if (m.kind == "video") VideoTrack() else AudioTrack()), arrayOf())
        }
        observer.onSetSuccess()
        checkConnected()
    }

    fun addIceCandidate(candidate: IceCandidate): Boolean {
        post { remoteCandidates += candidate; checkConnected() }
        // Any candidate is accepted, even before a remote description is set, where WebRTC rejects
        // it; the result reflects the state at call time, before the posted task runs.
        return state != PeerConnectionState.CLOSED
    }

    /**
     * Runs later on the signalling thread, whereas in WebRTC close returns after the connection is
     * closed.
     */
    fun close() = post {
        if (state != PeerConnectionState.CLOSED) {
            state = PeerConnectionState.CLOSED
            observer.onConnectionChange(state)
        }
    }

    /**
     * Does nothing here; in WebRTC dispose frees the native connection, which must not be used
     * afterwards.
     */
    fun dispose() {}

    private fun checkConnected() {
        if (state == PeerConnectionState.NEW && local != null && remote != null && remoteCandidates.isNotEmpty()) {
            state = PeerConnectionState.CONNECTED
            observer.onConnectionChange(state)
        }
    }

    private fun kind(track: MediaStreamTrack) = if (track is VideoTrack) "video" else "audio"

    /**
     * The SDP has no ICE credentials, fingerprint or codec lines, so the real library would reject
     * it.
     */
    private fun sdp(lines: List<MLine>) = buildString {
        append("v=0\r\no=- $sessionId 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
        lines.forEachIndexed { i, m -> append("m=${m.kind} 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:$i\r\na=${m.dir}\r\n") }
    }

    private fun mLines(sdp: String): List<MLine> {
        val out = mutableListOf<MLine>()
        for (l in sdp.lines()) {
            if (l.startsWith("m=")) out += MLine(l.drop(2).substringBefore(' '), "sendrecv")
            else if (l in listOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive")) out.lastOrNull()?.dir = l.drop(2)
        }
        return out
    }

    private fun post(task: () -> Unit) = signaling.execute(task)

    private companion object {
        val signaling = Executors.newSingleThreadExecutor { Thread(it, "signaling_thread").apply { isDaemon = true } }
    }
}

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription?)
    fun onSetSuccess()
    fun onCreateFailure(error: String?)
    fun onSetFailure(error: String?)
}

class SessionDescription(val type: Type, val description: String) {
    enum class Type { OFFER, ANSWER }
}

class IceCandidate(val sdpMid: String?, val sdpMLineIndex: Int, val sdp: String)

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)
    val mandatory = mutableListOf<KeyValuePair>()
}

class RtpReceiver(private val track: MediaStreamTrack?) {
    fun track() = track
}

class RtpSender
class MediaStream
class DataChannel
