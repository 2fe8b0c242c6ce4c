/*
 * Sets up three live-class services: an Agora RTC engine for audio and video, an Agora RTM client
 * for text messages, and a whiteboard room from com.herewhite.sdk. The RTC, RTM and whiteboard
 * setup calls pass their key through SecuritySDK.decrypt before handing it to the SDK. SDK events
 * reach callers only through the lambdas passed in. The RTC join and leave lambdas are posted to
 * the UI thread, while the other lambdas run on the SDK's own callback thread. The RTM client from
 * initRtmClient must be passed to initRtmClientLogin before any messages arrive, and the video
 * helpers bind surfaces to an existing RtcEngine.
 */
package com.dorrerix.partnertrainingstudent.utils.live

import android.app.Activity
import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup
import com.herewhite.sdk.Room
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteSdkConfiguration
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.SDKError
import com.huawei.multimedia.audiokit.utils.LogUtils
import com.dorrerix.securitysdklibrary.SecuritySDK
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import timber.log.Timber
import android.widget.Toast

object LiveUtil {

    /**
     * RtcEngine.create throws if the engine cannot be built, and the annotation exposes that as a
     * checked exception to Java callers.
     */
    @Throws(Exception::class)
    fun initRtcEngine(context:Activity, agoraKey:String, hasInit: Boolean,joinSuccess:() -> Unit,
                      remoteSuccess:(uid:Int) -> Unit,offLine: (uid:Int) ->Unit):RtcEngine{
        return RtcEngine.create(
            context,
            SecuritySDK.decrypt(agoraKey),
            object : IRtcEngineEventHandler() {

                override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                    Timber.e("本地用户成功加入频道, uid: $uid")
                    // When hasInit is true, a successful join only logs and joinSuccess is not
                    // called. Without the return, the caller's join setup would run again.
                    if (hasInit) {
                        return
                    }
                    joinSuccess()

                }

                override fun onUserJoined(uid: Int, elapsed: Int) {
                    Timber.e("远端用户成功加入频道, uid: $uid")
                    // runOnUiThread lets remoteSuccess and offLine touch views; joinSuccess above
                    // gets no such hop and runs on the engine's callback thread.
                    context.runOnUiThread { remoteSuccess(uid) }
                }

                override fun onUserOffline(uid: Int, reason: Int) {
                    Timber.e("用户离线, uid: $uid")
                    context.runOnUiThread { offLine(uid) }
                }
            }
        )
    }


    @Throws(Exception::class)
    fun initRtmClient(context: Activity,agoraKey:String,getMessage:(String) ->Unit):RtmClient {
         // Only onMessageReceived forwards anything. Image, file, progress, token-expiry, presence
         // and connection events are all ignored here.
         return RtmClient.createInstance(context,
             SecuritySDK.decrypt(agoraKey),object : RtmClientListener {
                override fun onImageMessageReceivedFromPeer(message: RtmImageMessage?, peerId: String?) {
                }

                override fun onFileMessageReceivedFromPeer(message: RtmFileMessage?, peerId: String?) {

                }

                override fun onMediaUploadingProgress(
                    progress: RtmMediaOperationProgress?,
                    requestId: Long
                ) {

                }

                override fun onMediaDownloadingProgress(
                    progress: RtmMediaOperationProgress?,
                    requestId: Long
                ) {

                }

                override fun onTokenExpired() {

                }

                override fun onPeersOnlineStatusChanged(status: MutableMap<String, Int>?) {

                }

                override fun onConnectionStateChanged(state: Int, reason: Int) {

                }

                override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
                    LogUtils.error("LiveUtil","接收到消息")
                    // A null message is dropped. getMessage receives only the text part and runs
                    // on the RTM callback thread, not the UI thread.
                    message?.let { rtmMessage ->
                        getMessage(rtmMessage.text)
                    }
                }

            })
    }

    fun initRtmClientLogin(
        rtmClient: RtmClient,
        rtmToken:String,
        uid:String,
            success:() -> Unit,
        fail:() -> Unit){
        // The login result comes back on the RTM callback thread, so success and fail run there
        // and must switch threads themselves before touching views.
        rtmClient.login(rtmToken, uid, object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                success()
                Timber.e("rtm登陆成功")
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                fail()
                // If errorInfo is null, the log shows the string "null" instead of a code.
                Timber.e(errorInfo?.errorCode.toString())
            }

        })
    }



    fun initWhiteSdk(
        context: Activity, netLessKey:String,
        whiteRoomUuid:String,
        whiteRoomToken:String,
        whiteView: WhiteboardView,
        success: (Room?) -> Unit,fail:() -> Unit){
        Timber.e("初始化白板")
        // The whiteboard is built in order: a configuration with the decrypted key, room
        // parameters from the uuid and token, then a WhiteSdk bound to whiteView. joinRoom is
        // asynchronous, and its result comes only through the Promise.
        val configuration = WhiteSdkConfiguration(SecuritySDK.decrypt(netLessKey), true)
        Timber.e("11111111111111")
        val roomParams = RoomParams(whiteRoomUuid, whiteRoomToken)
        Timber.e("222222222222222")
        val whiteSdk = WhiteSdk(whiteView, context, configuration)
        Timber.e("3333333333333333")

        whiteSdk.joinRoom(roomParams, object : Promise<Room> {
            override fun then(room: Room?) {
                Timber.e("白板初始化成功")
                // Camera transform is turned off before success runs, so the caller gets a room
                // whose view cannot be moved by touch. success may still receive null.
                room?.disableCameraTransform(true)
                success(room)
            }

            override fun catchEx(t: SDKError?) {
                Timber.e("白板sdk初始化失败：${t?.message}")
                // A long toast shows the SDK message before fail runs; a null error shows "null"
                // as its text.
                Toast.makeText(context, "白板sdk初始化失败：${t?.message}", Toast.LENGTH_LONG).show()
                fail()
            }
        })
    }




     /**
      * Detaches the canvas view and returns its former parent so the caller can re-add it
      * elsewhere. A null canvas or a view with no parent returns null, and the cast assumes the
      * parent is a ViewGroup.
      */
     fun removeFromParent(canvas: VideoCanvas?): ViewGroup? {
        if (canvas != null) {
            val parent = canvas.view.parent
            if (parent != null) {
                val group = parent as ViewGroup
                group.removeView(canvas.view)
                return group
            }
        }
        return null
    }

     /**
      * RENDER_MODE_HIDDEN fills the surface and crops the overflow. If rtcEngine is null, the
      * surface is still created and success still runs, but nothing is bound. The caller must add
      * the returned surface to a layout.
      */
     fun setupVideo(context: Context, uid:Int, rtcEngine: RtcEngine?, localVideo:Boolean, success:(VideoCanvas) ->Unit): SurfaceView {
        val surface = RtcEngine.CreateRendererView(context)
        val videoCanvas = VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid)
        // localVideo decides whether the canvas is bound as the local preview or as the remote
        // stream of uid.
        if (localVideo)
            rtcEngine?.setupLocalVideo(videoCanvas)
        else
            rtcEngine?.setupRemoteVideo(videoCanvas)

        // success runs synchronously, before the surface is returned or placed in any layout.
        success(videoCanvas)

        return surface
    }
}
