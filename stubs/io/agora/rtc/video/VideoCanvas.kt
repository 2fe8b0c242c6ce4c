// Stands in for Agora's video SDK 3.x (io.agora.rtc.video: VideoCanvas, VideoEncoderConfiguration), which can't
// be had here: plain holders of the view, uid and encoder settings the app hands over.
package io.agora.rtc.video

import android.view.View

class VideoCanvas(val view: View, val renderMode: Int, val uid: Int) {
    companion object {
        const val RENDER_MODE_HIDDEN = 1
    }
}

class VideoEncoderConfiguration(
    val dimensions: VideoDimensions,
    val frameRate: FRAME_RATE,
    val bitrate: Int,
    val orientationMode: ORIENTATION_MODE,
) {
    class VideoDimensions(val width: Int, val height: Int)
    enum class FRAME_RATE(val value: Int) { FRAME_RATE_FPS_15(15) }
    enum class ORIENTATION_MODE { ORIENTATION_MODE_FIXED_PORTRAIT }

    companion object {
        val VD_640x360 = VideoDimensions(640, 360)
    }
}
