// Stand-in for the WebRTC library (org.webrtc): factory, tracks and sources. No native engine is loaded and no media
// flows; the factory hands out the peer connections and tracks that the signalling stand-in works from.
package org.webrtc

import android.content.Context
import org.webrtc.audio.AudioDeviceModule

class PeerConnectionFactory {
    class InitializationOptions {
        class Builder {
            fun setEnableInternalTracer(enable: Boolean) = this
            fun createInitializationOptions() = InitializationOptions()
        }
        companion object { fun builder(context: Context) = Builder() }
    }

    class Options

    class Builder {
        fun setOptions(options: Options) = this
        fun setAudioDeviceModule(audioDeviceModule: AudioDeviceModule) = this
        fun setVideoEncoderFactory(factory: VideoEncoderFactory) = this
        fun setVideoDecoderFactory(factory: VideoDecoderFactory) = this
        fun createPeerConnectionFactory() = PeerConnectionFactory()
    }

    /**
     * The configuration and its ICE servers are ignored, and null is never returned.
     */
    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(observer)
    fun createAudioSource(constraints: MediaConstraints) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource) = AudioTrack()
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource) = VideoTrack()
    fun dispose() {}

    companion object {
        /**
         * Does nothing here; WebRTC loads its native library in this call, and building a factory
         * fails if it was skipped.
         */
        fun initialize(options: InitializationOptions) {}
        fun builder() = Builder()
    }
}

open class MediaStreamTrack {
    fun setEnabled(enable: Boolean) = true
    fun dispose() {}
}

class AudioTrack : MediaStreamTrack()

class VideoTrack : MediaStreamTrack() {
    fun addSink(sink: VideoSink) {}
}

class AudioSource {
    fun dispose() {}
}

class VideoSource {
    val capturerObserver = CapturerObserver()
    fun dispose() {}
}

class CapturerObserver
interface VideoEncoderFactory
interface VideoDecoderFactory

class DefaultVideoEncoderFactory(
    eglContext: EglBase.Context?, enableIntelVp8Encoder: Boolean, enableH264HighProfile: Boolean
) : VideoEncoderFactory

class DefaultVideoDecoderFactory(eglContext: EglBase.Context?) : VideoDecoderFactory
