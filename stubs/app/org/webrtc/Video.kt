// Stand-in for the WebRTC library (org.webrtc): EGL, camera capture and video rendering, a device layer that
// cannot run here. Two cameras are listed ("0" back, "1" front); nothing is captured or drawn.
package org.webrtc

import android.content.Context
import android.view.View

class EglBase {
    class Context
    val eglBaseContext = Context()
    fun release() {}
    companion object { fun create() = EglBase() }
}

class VideoFrame

fun interface VideoSink {
    fun onFrame(frame: VideoFrame)
}

interface VideoCapturer {
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context, capturerObserver: CapturerObserver) {}
    fun startCapture(width: Int, height: Int, framerate: Int) {}
    fun stopCapture() {}
    fun dispose() {}
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler
    interface CameraSwitchHandler
    fun switchCamera(switchEventsHandler: CameraSwitchHandler?) {}
}

class Camera2Enumerator(context: Context) {
    /**
     * Always these two names, whatever cameras the device has.
     */
    val deviceNames = arrayOf("0", "1")
    fun isFrontFacing(deviceName: String) = deviceName == "1"
    /**
     * Never null; the capturer's methods do nothing, so startCapture yields no frames.
     */
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer? =
        object : CameraVideoCapturer {}
}

class SurfaceTextureHelper {
    fun dispose() {}
    companion object { fun create(threadName: String, sharedContext: EglBase.Context?) = SurfaceTextureHelper() }
}

class RendererCommon {
    interface RendererEvents
}

class SurfaceViewRenderer(context: Context) : View(context), VideoSink {
    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {}
    fun setMirror(mirror: Boolean) {}
    fun setEnableHardwareScaler(enabled: Boolean) {}
    fun release() {}
    override fun onFrame(frame: VideoFrame) {}
}
