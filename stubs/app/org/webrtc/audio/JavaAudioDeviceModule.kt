// Stand-in for the WebRTC library (org.webrtc.audio): the audio device module, a device layer that cannot run here.
package org.webrtc.audio

import android.content.Context

interface AudioDeviceModule

class JavaAudioDeviceModule : AudioDeviceModule {
    class Builder {
        /**
         * The hardware effect flags are ignored here.
         */
        fun setUseHardwareAcousticEchoCanceler(enable: Boolean) = this
        fun setUseHardwareNoiseSuppressor(enable: Boolean) = this
        fun createAudioDeviceModule() = JavaAudioDeviceModule()
    }
    fun release() {}
    companion object { fun builder(context: Context) = Builder() }
}
