// Stands in for Agora's video SDK 3.x (io.agora.rtc: RtcEngine, IRtcEngineEventHandler), which can't be had
// here: an in-process list of channels. Joining reports success through the handler, and the users in one
// channel hear of each other joining and leaving. The engine keeps its video and audio switches; no media flows.
package io.agora.rtc

import android.content.Context
import android.view.SurfaceView
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration

abstract class IRtcEngineEventHandler {
    open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
    open fun onUserJoined(uid: Int, elapsed: Int) {}
    open fun onUserOffline(uid: Int, reason: Int) {}
}

class RtcEngine private constructor(private val handler: IRtcEngineEventHandler) {
    var videoEnabled = false; private set
    var audioEnabled = true; private set
    var localVideoMuted = false; private set
    var configuration: VideoEncoderConfiguration? = null; private set
    var localCanvas: VideoCanvas? = null; private set
    val remoteCanvases = ArrayList<VideoCanvas>()
    var channel: String? = null; private set
    private var uid = 0

    fun enableVideo(): Int { videoEnabled = true; return 0 }
    fun setVideoEncoderConfiguration(config: VideoEncoderConfiguration): Int { configuration = config; return 0 }
    fun setupLocalVideo(canvas: VideoCanvas): Int { localCanvas = canvas; return 0 }
    fun setupRemoteVideo(canvas: VideoCanvas): Int { remoteCanvases.add(canvas); return 0 }
    fun muteLocalVideoStream(muted: Boolean): Int { localVideoMuted = muted; return 0 }
    fun enableAudio(): Int { audioEnabled = true; return 0 }
    fun disableAudio(): Int { audioEnabled = false; return 0 }

    /** Returns 0, or -17 (join rejected) when this engine is in a channel already. */
    fun joinChannel(token: String?, channelName: String, optionalInfo: String?, optionalUid: Int): Int {
        if (channel != null) return -17
        val members = channels.getOrPut(channelName) { LinkedHashMap() }
        channel = channelName
        uid = optionalUid
        handler.onJoinChannelSuccess(channelName, uid, 0)
        members.values.forEach {
            it.handler.onUserJoined(uid, 0)
            handler.onUserJoined(it.uid, 0)
        }
        members[uid] = this
        return 0
    }

    fun leaveChannel(): Int {
        val members = channels[channel ?: return 0] ?: return 0
        members.remove(uid)
        members.values.forEach { it.handler.onUserOffline(uid, 0) }
        channel = null
        return 0
    }

    companion object {
        private val channels = HashMap<String, MutableMap<Int, RtcEngine>>()
        val engines = ArrayList<RtcEngine>()

        fun create(context: Context, appId: String, handler: IRtcEngineEventHandler): RtcEngine =
            RtcEngine(handler).also { engines.add(it) }

        fun CreateRendererView(context: Context): SurfaceView = SurfaceView(context)

        /** Every engine of this process leaves its channel and is let go. */
        fun destroy() {
            engines.forEach { it.leaveChannel() }
            engines.clear()
        }
    }
}
