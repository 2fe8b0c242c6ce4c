/*
 * Runs a live lesson screen: it fetches room data, then brings up an RTC video call, an RTM text
 * channel to one peer and a shared whiteboard that shows the course's score images side by side.
 * Startup is chained: onCreate wires the toolbar and views, initData asks the view model for the
 * room, the roomEntity observer starts the RTC engine, and the engine's first callback starts RTM
 * and the whiteboard. Toolbar taps go through selectMode, which picks the whiteboard tool and
 * shows the matching panel. Page turns and effects are sent to the peer as short numeric strings,
 * and doMessage applies the same kinds of message when they arrive. The view model holds the
 * course, image list, current index and image size that reloadImage and reloadCarema share, while
 * refreshMinimize moves the two video surfaces between the floating containers and the full-screen
 * one.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.herewhite.sdk.Room
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.CameraConfig
import com.herewhite.sdk.domain.ImageInformation
import com.herewhite.sdk.domain.MemberState
import com.herewhite.sdk.domain.RectangleConfig
import com.huawei.multimedia.audiokit.utils.LogUtils
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import com.dorrerix.partnertrainingstudent.entity.WhiteBoardEntity
import com.dorrerix.partnertrainingstudent.ui.live.view.VideoContainerLayout
import com.dorrerix.partnertrainingstudent.ui.live.view.WhiteScrollView
import com.dorrerix.partnertrainingstudent.ui.score.AddScoreAcitivty
import com.dorrerix.partnertrainingstudent.utils.startChronTiming
import com.dorrerix.partnertrainingstudent.utils.live.LiveUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.view.LiveSettingLayout
import com.dorrerix.partnertrainingstudent.view.PaintSettingLayout
import com.dorrerix.partnertrainingstudent.viewmodel.LiveViewModel
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtm.RtmClient
import io.agora.rtm.SendMessageOptions
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.UUID

class LiveActivity : BaseActivity(R.layout.activity_live) {

    /**
     * Activity-scoped view model; it keeps the room, course, image list, image index and the
     * hasInit flag passed to the RTC engine across configuration changes.
     */
    private val viewModel: LiveViewModel by viewModels()

    /**
     * Highlight colour that selectTab applies to the icon and label of the active tool.
     */
    private val orangeColor by lazy { ContextCompat.getColor(this, R.color.orange) }

    private val whiteColor by lazy { ContextCompat.getColor(this, R.color.white) }

    /**
     * Stroke colour as an RGB triple, sent with the pencil in changeMemberState and replaced by
     * the paint panel's colour callback.
     */
    private var painColor: IntArray = intArrayOf(255, 58, 58)

    /**
     * Stroke width sent with the pencil; the paint panel's width callback replaces it.
     */
    private var painWidth = 2.0

    /**
     * Created only on first use, so onDestroy's release() builds the player even if no alarm was
     * ever played.
     */
    private val mMediaPlayer by lazy { MediaPlayer.create(this, R.raw.clock) }

    /**
     * Local camera toggle from the settings panel; the local preview is shown only while both this
     * and allVideoUse are true.
     */
    private var localVideoUse = true

    /**
     * Master switch for every video container; when false, refreshMinimize still moves surfaces
     * but leaves the containers hidden.
     */
    private var allVideoUse = true

    /**
     * Main-thread handler for the effect timeout; initAnima clears every pending callback first,
     * so only the latest effect's runnable remains queued.
     */
    private val timeHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Pixel size of the dp10 dimension, handed to both floating video containers in initView.
     */
    private val skewInt by lazy {
        resources.getDimension(R.dimen.dp10).toInt()
    }

    /**
     * Current toolbar mode; the paint, eraser and setting taps compare against it so a second tap
     * on the same tool returns to Mode.None.
     */
    private var curMode = Mode.None

    companion object {

        /**
         * Effect codes compared in doMessage against the whole untrimmed message; all three are
         * 100 or above, so they never fall in the 0..99 page-index range.
         */
        const val THUMBSUP_CODE = "166"

        const val ALARM_CODE = "188"

        const val COURSE_FINISH = "133"

        /**
         * Intent key under which launch() stores the course and initData reads it back.
         */
        const val EXTRA_COURSE_DETAIL = "extra_course_detail"

        //默认全部
        const val MINI_ALL: Int = 0

        //本地最大化
        const val MINI_LOCAL: Int = 1

        //远端最大化
        const val MINI_REMOTE: Int = 2

        /**
         * Only way shown to build the start intent; the entity must be Serializable because
         * initData reads it with getSerializableExtra.
         */
        public fun launch(context: Context, entity: CourseDetailEntity) {
            val intent = Intent(context, LiveActivity::class.java)
            intent.putExtra(EXTRA_COURSE_DETAIL, entity)
            context.startActivity(intent)
        }
    }

    /**
     * Paint, Eraser and Setting act as toggles, Score opens the score editor, and Thumbsup and
     * Alarm play a one-shot effect and stay stored in curMode.
     */
    enum class Mode {
        None,
        Score,
        Paint,
        Eraser,
        Thumbsup,
        Alarm,
        Setting
    }

    /**
     * value is the tool name passed to MemberState.setCurrentApplianceName in changeMemberState.
     */
    enum class Appliance constructor(val value: String) {
        HAND("hand"),
        PENCIL("pencil"),
        ERASER("eraser")
    }

    /**
     * Set by the setupVideo callbacks; refreshMinimize and onRemoteUserLeft move these canvases'
     * views between containers.
     */
    private var mLocalVideo: VideoCanvas? = null
    private var mLocalView: SurfaceView? = null
    private var mRemoteVideo: VideoCanvas? = null
    private var mRemoteView: SurfaceView? = null
    private var mRtcEngine: RtcEngine? = null
    private var mRtmClient: RtmClient? = null
    /**
     * Which video fills allVideoContainer: MINI_ALL leaves it empty, MINI_LOCAL puts the remote
     * video there and MINI_REMOTE puts the local one there.
     */
    private var minimizeStatus = LiveActivity.MINI_ALL
    /**
     * Whiteboard room, null until the whiteboard join callback runs; every whiteboard call goes
     * through room?. and does nothing before that.
     */
    private var room: Room? = null
    /**
     * True only after the RTM login success callback; while it is false, sendMessage drops
     * messages without queuing them.
     */
    private var rtmLoginStatus = false

    /**
     * Receives the score editor's result: an OK result with data replaces picList with the
     * returned "scorelist" and redraws the board; a cancel keeps the list that addScore fetched.
     */
    private val addScore =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    val data = it.data
                    if (data != null) {
                        viewModel.picList =
                                data.getSerializableExtra("scorelist") as ArrayList<ScoreEntity>
                        reloadImage()
                    }
                }
            }

    /**
     * Views and toolbar handlers are wired before initData, because initData starts the room fetch
     * whose result drives the rest of startup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .navigationBarColor(R.color.transparent)
                .init()

        initMode()
        initView()
        initObserver()
        initData()
        UMengEvent(this, "classroom")
    }

    /**
     * picList is a new ArrayList copied from musicScoreList, so later clear() or edits do not
     * change the course entity's own list; the lambda passed to getRoomInfo closes the screen.
     */
    private fun initData() {
        viewModel.courseDetail =
                intent.getSerializableExtra(EXTRA_COURSE_DETAIL) as CourseDetailEntity
        viewModel.picList = ArrayList(viewModel.courseDetail.musicScoreList)
        viewModel.getRoomInfo(viewModel.courseDetail.id) {
            finish()
        }
    }

    /**
     * Each value emitted by roomEntity reinitialises RTC and restarts the clock; a recreated
     * activity gets the stored value again and so runs initRtc again, with viewModel.hasInit
     * passed along.
     */
    private fun initObserver() {
        viewModel.roomEntity.observe(this) {
            initRtc()
            startChronTiming(findViewById(R.id.cvTime), it.netless.startTime, it.netless.systemTime)
        }
    }

    /**
     * The order matters: the later steps all use mRtcEngine?., so they silently do nothing if the
     * engine was not created, and joining comes after the local video is set up.
     */
    private fun initRtc() {
        //初始化rtc
        initializeEngine()
        //设置属性
        setupVideoConfig()
        //加载本地
        setupLocalVideo()
        //初始化房间
        joinChannel()
    }

    /**
     * Runs only when the room has an agoraKey. Every incoming text goes to doMessage, which
     * switches to the UI thread itself, and any exception during setup closes the screen.
     */
    private fun initRtm() {
        viewModel.roomEntity.value?.agora?.agoraKey?.let {
            try {
                //初始化rtm
                LogUtils.error("ABC", "RTM初始化")
                mRtmClient = LiveUtil.initRtmClient(this, it) { message: String ->
                    doMessage(message)
                }
                initRtmLogin()
            } catch (e: Exception) {
                Timber.e("rtm初始化失败")
                finish()
            }
        }
    }

    /**
     * The token falls back to an empty string; a null uid becomes the text "null" through
     * toString. The two callbacks only set rtmLoginStatus.
     */
    private fun initRtmLogin() {
        mRtmClient?.let {
            //登陆rtm
            LiveUtil.initRtmClientLogin(
                    it,
                    viewModel.roomEntity.value?.agora?.rtmToken ?: "",
                    viewModel.roomEntity.value?.agora?.uid.toString(),
                    {
                        rtmLoginStatus = true
                    },
                    {
                        rtmLoginStatus = false
                    }
            )
        }
    }

    /**
     * Reads the netless block of the room. The join callback stores the room, selects the hand
     * tool, rebuilds the images and fits the camera to one image-sized rectangle; the other
     * callback, or an exception, closes the screen.
     */
    private fun initWhite() {
        try {
            viewModel.roomEntity.value?.netless?.let {
                LiveUtil.initWhiteSdk(
                        this,
                        it.netLessKey,
                        it.whiteRoomUuid,
                        it.whiteRoomToken,
                        findViewById(R.id.whiteView),
                        { room: Room? ->
                            this@LiveActivity.room = room
                            // Inside this block `it` is the room and no longer the netless data.
                            this@LiveActivity.room?.let {
                                changeMemberState(Appliance.HAND)
                                reloadImage()
                                it.moveCameraToContainer(
                                        RectangleConfig(
                                                viewModel.imageWidth,
                                                viewModel.imageHeight
                                        )
                                )
                            }
                        },
                        {
                            finish()
                        }
                )
            }
        } catch (e: Exception) {
            Toast.makeText(this, "初始化白板失败", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Only the score, paint, eraser and setting tabs are made visible and wired here.
     */
    private fun initMode() {
        initScore()
        initPain()
        initEraser()
        initSetting()
    }

    /**
     * The scroll view's two callbacks turn pages. Each one changes imageIndex, sends the new index
     * as text to the peer and moves the camera.
     */
    private fun initView() {
        findViewById<View>(R.id.viewStop).setSafeOnClickListener(onSafeClick = InitViewClickListener(this))
        findViewById<WhiteScrollView>(R.id.whiteSrollView).init({
            // Previous page: with 3 images, index 2 goes to 1, and index 0 stays put because 0 is
            // outside 1..2.
            if (viewModel.imageIndex in 1..(viewModel.picList.size - 1)) {
                viewModel.imageIndex -= 1
                sendMessage(viewModel.imageIndex.toString())
                reloadCarema()
            }
        }, {
            // Next page: with 3 images, index 1 goes to 2, and index 2 stays put because it is not
            // below 2.
            if (viewModel.imageIndex < viewModel.picList.size - 1) {
                viewModel.imageIndex += 1
                sendMessage(viewModel.imageIndex.toString())
                reloadCarema()
            }
        })
        // Returns both videos to their floating containers.
        findViewById<TextView>(R.id.tv_minimize).setSafeOnClickListener {
            UMengEvent(this, "classroom-portrait-min")
            minimizeStatus = MINI_ALL
            refreshMinimize()
        }
        // The first callback maximises this video; the second only reports a move.
        findViewById<VideoContainerLayout>(R.id.localVideoContainer).init(skewInt, {
            UMengEvent(this, "classroom-portrait-max")
            minimizeStatus = MINI_LOCAL
            refreshMinimize()
        }, {
            UMengEvent(this, "classroom-portrait-move")
        })
        findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).init(skewInt, {
            UMengEvent(this, "classroom-portrait-max")
            minimizeStatus = MINI_REMOTE
            refreshMinimize()
        }, {
            UMengEvent(this, "classroom-portrait-move")
        })

        // Button in the empty-list view; it opens the score editor the same way as the score tab.
        findViewById<TextView>(R.id.tv_empty_add).setSafeOnClickListener {
            addScore()
        }
    }

    /**
     * Each branch first detaches a canvas view from its current parent, because a View with a
     * parent cannot be added elsewhere. The floating surface gets media-overlay Z-order so it
     * draws above the full-screen SurfaceView. Visibility follows localVideoUse and allVideoUse.
     */
    private fun refreshMinimize() {
        when (minimizeStatus) {
            MINI_ALL -> {
                findViewById<TextView>(R.id.tv_minimize).gone()
                findViewById<FrameLayout>(R.id.allVideoContainer).gone()
                mLocalVideo?.let {
                    LiveUtil.removeFromParent(it)
                    findViewById<VideoContainerLayout>(R.id.localVideoContainer).addView(it.view)
                    //摄像头使能
                    if (localVideoUse && allVideoUse) {
                        findViewById<VideoContainerLayout>(R.id.localVideoContainer).visible()
                    }
                }
                mRemoteVideo?.let {
                    LiveUtil.removeFromParent(it)
                    findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).addView(it.view)
                    //全部视频使能
                    if (allVideoUse) {
                        findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).visible()
                    }
                }
            }
            // Local floats on top and the remote video fills the screen container, so the remote
            // floating container is hidden.
            MINI_LOCAL -> {
                findViewById<TextView>(R.id.tv_minimize).visible()
                mLocalVideo?.let {
                    LiveUtil.removeFromParent(it)
                    (it.view as SurfaceView).setZOrderMediaOverlay(true)
                    findViewById<VideoContainerLayout>(R.id.localVideoContainer).addView(it.view)
                    //摄像头使能
                    if (localVideoUse && allVideoUse) {
                        findViewById<VideoContainerLayout>(R.id.localVideoContainer).visible()
                    }
                }
                mRemoteVideo?.let {
                    LiveUtil.removeFromParent(it)
                    (it.view as SurfaceView).setZOrderMediaOverlay(false)
                    findViewById<FrameLayout>(R.id.allVideoContainer).addView(it.view)
                    findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).gone()
                    //全部视频使能
                    if (allVideoUse) {
                        findViewById<FrameLayout>(R.id.allVideoContainer).visible()
                    }
                }
            }
            // Mirror of MINI_LOCAL: remote floats on top, local fills the screen and its floating
            // container is hidden; the full-screen container needs the camera flag because it now
            // shows the local video.
            MINI_REMOTE -> {
                findViewById<TextView>(R.id.tv_minimize).visible()
                mLocalVideo?.let {
                    LiveUtil.removeFromParent(it)
                    (it.view as SurfaceView).setZOrderMediaOverlay(false)
                    findViewById<FrameLayout>(R.id.allVideoContainer).addView(it.view)
                    findViewById<VideoContainerLayout>(R.id.localVideoContainer).gone()
                    //摄像头使能
                    if (localVideoUse && allVideoUse) {
                        findViewById<FrameLayout>(R.id.allVideoContainer).visible()
                    }
                }
                mRemoteVideo?.let {
                    LiveUtil.removeFromParent(it)
                    (it.view as SurfaceView).setZOrderMediaOverlay(true)
                    findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).addView(it.view)
                    //全部视频使能
                    if (allVideoUse) {
                        findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).visible()
                    }
                }
            }
        }
    }

    /**
     * The score tab is not a toggle: every tap runs Mode.Score, which reloads the course and opens
     * the editor.
     */
    private fun initScore() {
        findViewById<LinearLayout>(R.id.ll_score).visible()
        findViewById<LinearLayout>(R.id.ll_score).setSafeOnClickListener {
            UMengEvent(this, "classroom-editscore")
            selectMode(Mode.Score)
        }
    }

    /**
     * The panel callbacks send a MemberState holding only the changed stroke property, so a change
     * takes effect right away while the pencil is in use; before the room exists only the fields
     * are updated.
     */
    private fun initPain() {
        findViewById<LinearLayout>(R.id.ll_pain).visible()
        findViewById<LinearLayout>(R.id.ll_pain).setSafeOnClickListener {
            UMengEvent(this, "classroom-pen")
            selectMode(if (curMode == Mode.Paint) Mode.None else Mode.Paint)
        }
        findViewById<PaintSettingLayout>(R.id.painLayout).init({ rgba ->
            painColor = rgba
            room?.let {
                val strokeColorMemberState = MemberState()
                strokeColorMemberState.strokeColor = painColor
                it.setMemberState(strokeColorMemberState)
            }
        }, {
            painWidth = it
            room?.let {
                val strokeWidthMemberState = MemberState()
                strokeWidthMemberState.strokeWidth = painWidth
                it.setMemberState(strokeWidthMemberState)
            }
        })
    }

    /**
     * Second tap on the eraser goes back to Mode.None, which switches to the hand tool.
     */
    private fun initEraser() {
        findViewById<LinearLayout>(R.id.ll_eraser).visible()
        findViewById<LinearLayout>(R.id.ll_eraser).setSafeOnClickListener {
            UMengEvent(this, "classroom-eraser")
            selectMode(if (curMode == Mode.Eraser) Mode.None else Mode.Eraser)
        }
    }

    private fun initThumbsup() {
        findViewById<LinearLayout>(R.id.ll_thumbsup).visible()
        findViewById<LinearLayout>(R.id.ll_thumbsup).setSafeOnClickListener {
            selectMode(Mode.Thumbsup)
        }
    }

    private fun initAlarm() {
        findViewById<LinearLayout>(R.id.ll_alarm).visible()
        findViewById<LinearLayout>(R.id.ll_alarm).setSafeOnClickListener {
            selectMode(Mode.Alarm)
        }
    }

    /**
     * Settings callbacks, in order: camera, microphone, all-video switch, and close panel. The
     * first two do nothing, not even updating the flag, until the RTC engine exists.
     */
    private fun initSetting() {
        findViewById<LinearLayout>(R.id.ll_setting).visible()
        findViewById<LinearLayout>(R.id.ll_setting).setSafeOnClickListener {
            selectMode(if (curMode == Mode.Setting) Mode.None else Mode.Setting)
        }
        // Turning the camera off stops the outgoing stream and hides the local preview; in
        // MINI_REMOTE the local video sits in the full-screen container, so that is hidden too.
        // Turning it on lets refreshMinimize restore the layout.
        findViewById<LiveSettingLayout>(R.id.settingLayout).init({ cameraOn ->
            mRtcEngine?.run {
                muteLocalVideoStream(!cameraOn)
                localVideoUse = cameraOn
                if (cameraOn) {
                    refreshMinimize()
                } else {
                    findViewById<VideoContainerLayout>(R.id.localVideoContainer).gone()
                    if (minimizeStatus == MINI_REMOTE) {
                        findViewById<FrameLayout>(R.id.allVideoContainer).gone()
                    }
                }
                UMengEvent(
                        this@LiveActivity,
                        "classroom-set-camera",
                        mapOf("action" to if (this@LiveActivity.localVideoUse) "on" else "off")
                )
            }
        }, {
            // Microphone switch; this calls the engine's whole-audio enable and disable methods.
            mRtcEngine?.run {
                if (it) {
                    enableAudio()
                } else {
                    disableAudio()
                }
                UMengEvent(
                        this@LiveActivity,
                        "classroom-set-microphone",
                        mapOf("action" to if (it) "on" else "off")
                )
            }
        }, {
            // Turning all video off hides every container and the minimize button; turning it on
            // rebuilds the layout from minimizeStatus.
            allVideoUse = it
            if (it) {
                refreshMinimize()
            } else {
                findViewById<FrameLayout>(R.id.allVideoContainer).gone()
                findViewById<VideoContainerLayout>(R.id.localVideoContainer).gone()
                findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).gone()
                findViewById<TextView>(R.id.tv_minimize).gone()
            }
            UMengEvent(
                    this@LiveActivity,
                    "classroom-set-portrait",
                    mapOf("action" to if (this@LiveActivity.allVideoUse) "on" else "off")
            )
        }, {
            selectMode(Mode.None)
        })
    }

    /**
     * Sends to the room's otherUid with offline messaging enabled and no result callback, so a
     * failed send is not reported.
     */
    private fun sendMessage(message: String) {
        if (rtmLoginStatus) {
            mRtmClient?.run {
                val rtmMessage = createMessage().apply {
                    text = message
                }
                val sendMessageOptions = SendMessageOptions().apply {
                    enableOfflineMessaging = true
                }
                sendMessageToPeer(
                        viewModel.roomEntity.value?.agora?.otherUid.toString(),
                        rtmMessage,
                        sendMessageOptions,
                        null
                )
            }
        }
    }

    /**
     * Shows the effect overlay and sets a full turn of its background image about its centre over
     * 5000 ms. The runnable posted after `timer` ms is the only one pending, so a new effect
     * cancels the earlier timeout.
     */
    private fun initAnima(timer: Long) {
        findViewById<ConstraintLayout>(R.id.cl_anima).visible()
        val bgAni = findViewById<ImageView>(R.id.iv_anima_bg)
        val rotateAnimation =
                RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 5000
        bgAni.animation = rotateAnimation
        timeHandler.removeCallbacksAndMessages(null)
        timeHandler.postDelayed(InitAnimaRunnable(this), timer)
    }

    /**
     * hasInit is passed in, and the first callback sets it. That callback starts RTM and the
     * whiteboard; the others attach or remove the remote video by uid. An exception shows a toast
     * and closes the screen.
     */
    private fun initializeEngine() {
        try {
            viewModel.roomEntity.value?.agora?.agoraKey?.let {
                Timber.e("初始化rtc")
                mRtcEngine = LiveUtil.initRtcEngine(
                        this,
                        it,
                        viewModel.hasInit,
                        {
                            viewModel.hasInit = true
                            initRtm()
                            initWhite()
                        },
                        {
                            setupRemoteVideo(it)
                        },
                        {
                            onRemoteUserLeft(it)
                        }
                )
            }
        } catch (e: Exception) {
            Toast.makeText(this, "rtc初始化失败", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Only the uid currently shown is removed; a leave from any other uid is ignored.
     */
    private fun onRemoteUserLeft(uid: Int) {
        if (mRemoteVideo?.uid == uid) {
            //移除远端画面
            LiveUtil.removeFromParent(mRemoteVideo)
            findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).visibility = View.GONE
            //设置mRemoteVideo为空
            mRemoteVideo = null
        }
    }

    /**
     * The remote view always goes into the floating remote container, whatever minimizeStatus is,
     * until refreshMinimize next runs.
     */
    private fun setupRemoteVideo(uid: Int) {
        mRemoteView = LiveUtil.setupVideo(
                this,
                uid,
                mRtcEngine,
                false,
                {
                    mRemoteVideo = it
                    findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).addView(mRemoteVideo?.view)
                    findViewById<VideoContainerLayout>(R.id.remoteVideoContainer).visibility = View.VISIBLE
                }
        )
    }

    /**
     * Encodes portrait-locked 640x360 video at 15 fps.
     */
    private fun setupVideoConfig() {
        Timber.e("设置视频属性")
        mRtcEngine?.let {
            it.enableVideo()
            it.setVideoEncoderConfiguration(
                    VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_640x360,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                    )
            )
        }
    }

    /**
     * The local canvas is first placed in the floating local container; refreshMinimize may move
     * it later.
     */
    private fun setupLocalVideo() {
        Timber.e("加载本地视频")
        viewModel.roomEntity.value?.agora?.let {
            mLocalView = LiveUtil.setupVideo(
                    this,
                    it.uid,
                    mRtcEngine,
                    true,
                    {
                        mLocalVideo = it
                        findViewById<VideoContainerLayout>(R.id.localVideoContainer).addView(mLocalVideo?.view)
                        Timber.e("本地视频加载成功")
                    }
            )
        }
    }

    //加入房间
    private fun joinChannel() {
        // The empty string fills the optional-info argument; the join call's return code is only
        // logged.
        mRtcEngine?.let { engine ->
            Timber.e("加入房间")
            viewModel.roomEntity.value?.agora?.let {
                Timber.e("进入视频的code:${engine.joinChannel(it.rtcToken, it.roomUuid, "", it.uid)}")
            }
        }
    }

    /**
     * Passes a null callback, so the logout result is not observed.
     */
    private fun rtmCancel() {
        mRtmClient?.logout(null)
    }

    /**
     * Child views are removed before the whiteboard view is destroyed.
     */
    private fun whiteCancel() {
        this.findViewById<WhiteboardView>(R.id.whiteView).removeAllViews()
        this.findViewById<WhiteboardView>(R.id.whiteView).destroy()
    }

    /**
     * The channel is left only while the view model's mCallEnd is false, but RtcEngine.destroy, a
     * static call, always runs.
     */
    private fun rtcCancel() {
        if (!viewModel.mCallEnd) {
            mRtcEngine?.leaveChannel()
        }
        RtcEngine.destroy()
    }

    /**
     * The empty-list view follows picList right away. The server's loaded flag then decides
     * whether the board is rebuilt or only the camera moves.
     */
    private fun reloadImage() {
        if (viewModel.picList.size > 0) {
            findViewById<ConstraintLayout>(R.id.cl_empty).gone()
        } else {
            findViewById<ConstraintLayout>(R.id.cl_empty).visible()
        }
        lifecycleScope.launchSafe {
            val whiteBoardEntity =
                    Network.get<WhiteBoardEntity>("/room/white/board/loaded", mapOf("encCourseRecordId" to viewModel.courseDetail.id))
            if (whiteBoardEntity.whiteBoardLoaded) {
                // Rebuild: clear the scene, then add one locked image per score, with image i
                // centred at imageWidth * i; with width 800, index 2 sits at x 1600. Afterwards
                // the loaded flag is posted back as false and size + 300 is sent to the peer, so 3
                // images send "303".
                room?.let { room ->
                    room.cleanScene(true)
                    viewModel.picList.forEachIndexed { index, score ->
                        ImageInformation().apply {
                            UUID.randomUUID().toString().let { imageUuid ->
                                uuid = imageUuid
                                centerX = (viewModel.imageWidth * index.toDouble())
                                centerY = 0.0
                                height = viewModel.imageHeight
                                width = viewModel.imageWidth
                                setLocked(true)
                                room.insertImage(this)
                                room.completeImageUpload(imageUuid, score.url)
                            }
                        }
                    }
                    Network.postOnly(
                            "/room/white/board/loaded",
                            mapOf("courseRecordId" to viewModel.courseDetail.id, "whiteBoardLoaded" to false)
                    )
                    sendMessage((viewModel.picList.size + 300).toString())
                    reloadCarema()
                }
            } else {
                reloadCarema()
            }
        }

    }

    /**
     * The camera centre uses the same imageWidth * index layout as reloadImage. The label shows
     * index + 1 over the count, so index 0 of 3 gives "1/3" and an empty list gives "0/0".
     */
    private fun reloadCarema() {
        val cameraConfig = CameraConfig().apply {
            centerX = (viewModel.imageWidth * viewModel.imageIndex)
            centerY = 0.0
        }
        //移动相机
        room?.moveCamera(cameraConfig)

        findViewById<TextView>(R.id.tv_index).text =
                "${if (viewModel.picList.size == 0) 0 else (viewModel.imageIndex + 1)}/${viewModel.picList.size}"
    }

    /**
     * Each call resets all tabs to white, hides both panels and shows the scroll view, then
     * applies only the chosen mode. Score leaves every tab unhighlighted, and Thumbsup and Alarm
     * stay stored in curMode after their effect plays.
     */
    private fun selectMode(mode: Mode) {
        curMode = mode

        // Colours one tab's icon and label orange when selected, white when not.
        val selectTab = { selected: Boolean, iv: ImageView, tv: TextView ->
            if (selected) {
                iv.setColorFilter(orangeColor)
                tv.setTextColor(orangeColor)
            } else {
                iv.setColorFilter(whiteColor)
                tv.setTextColor(whiteColor)
            }
        }

        findViewById<WhiteScrollView>(R.id.whiteSrollView).visible()
        findViewById<PaintSettingLayout>(R.id.painLayout).gone()
        findViewById<LiveSettingLayout>(R.id.settingLayout).gone()
        selectTab(false, findViewById<ImageView>(R.id.iv_score), findViewById<TextView>(R.id.tv_score))
        selectTab(false, findViewById<ImageView>(R.id.iv_pain), findViewById<TextView>(R.id.tv_pain))
        selectTab(false, findViewById<ImageView>(R.id.iv_eraser), findViewById<TextView>(R.id.tv_eraser))
        selectTab(false, findViewById<ImageView>(R.id.iv_thumbsup), findViewById<TextView>(R.id.tv_thumbsup))
        selectTab(false, findViewById<ImageView>(R.id.iv_alarm), findViewById<TextView>(R.id.tv_alarm))
        selectTab(false, findViewById<ImageView>(R.id.iv_setting), findViewById<TextView>(R.id.tv_setting))

        when (mode) {
            Mode.None -> {
                //切换成手型工具，点击白板，不能画线
                changeMemberState(Appliance.HAND)
            }
            Mode.Score -> {
                addScore()
            }
            Mode.Paint -> {
                selectTab(true, findViewById<ImageView>(R.id.iv_pain), findViewById<TextView>(R.id.tv_pain))
                // The scroll view is hidden while the pencil is active, and shown again on the
                // next selectMode call.
                findViewById<WhiteScrollView>(R.id.whiteSrollView).gone()
                findViewById<PaintSettingLayout>(R.id.painLayout).visible()
                changeMemberState(Appliance.PENCIL)
            }
            Mode.Eraser -> {
                //切换成橡皮擦
                selectTab(true, findViewById<ImageView>(R.id.iv_eraser), findViewById<TextView>(R.id.tv_eraser))
                findViewById<WhiteScrollView>(R.id.whiteSrollView).gone()
                changeMemberState(Appliance.ERASER)
            }
            // Plays the effect for 3000 ms, and the peer gets the code only if RTM is logged in.
            Mode.Thumbsup -> {
                findViewById<ImageView>(R.id.iv_anima_ic).setImageResource(R.drawable.ic_anima_thumbsup)
                initAnima(3000)
                sendMessage(THUMBSUP_CODE)
                changeMemberState(Appliance.HAND)
            }
            // Same as Thumbsup but for 2000 ms, and it also plays the clock sound.
            Mode.Alarm -> {
                findViewById<ImageView>(R.id.iv_anima_ic).setImageResource(R.drawable.ic_anima_alarm)
                initAnima(2000)
                sendMessage(ALARM_CODE)
                mMediaPlayer.start()
                changeMemberState(Appliance.HAND)
            }
            Mode.Setting -> {
                selectTab(true, findViewById<ImageView>(R.id.iv_setting), findViewById<TextView>(R.id.tv_setting))
                findViewById<LiveSettingLayout>(R.id.settingLayout).visible()
                changeMemberState(Appliance.HAND)
            }
        }

    }

    /**
     * Switches to the hand tool, reloads the course's score list from the server, and opens the
     * editor with it; the result comes back through the addScore launcher.
     */
    private fun addScore() {
        changeMemberState(Appliance.HAND)
        lifecycleScope.launchSafe {
            val courseDetailEntity =
                    Network.get<CourseDetailEntity>("/course/info", mapOf("courseRecordId" to viewModel.courseDetail.id))
            viewModel.picList.clear()
            viewModel.picList = ArrayList(courseDetailEntity.musicScoreList)
            val intent = Intent(this@LiveActivity, AddScoreAcitivty::class.java)
            intent.putExtra("courseRecordId", viewModel.courseDetail.id)
            intent.putExtra("scorelist", viewModel.picList)
            addScore.launch(intent)
        }
    }

    /**
     * Only the pencil carries the stored colour and width; hand and eraser send the tool name
     * alone. With no room yet, nothing is sent.
     */
    private fun changeMemberState(appliance: Appliance) {
        room?.let {
            val stateMember = MemberState()
            stateMember.setCurrentApplianceName(appliance.value)
            when (appliance) {
                Appliance.PENCIL -> {
                    stateMember.strokeColor = painColor
                    stateMember.strokeWidth = painWidth
                }
                else -> {
                }
            }
            it.setMemberState(stateMember)
        }
    }

    /**
     * A trimmed number from 0 to 99 becomes the page index, so " 5 " moves to page 6 of the label.
     * The effect codes are matched against the untrimmed text, and UI work is posted with
     * runOnUiThread.
     */
    private fun doMessage(message: String) {
        val index = message.trim().toIntOrNull()
        if (index != null && index >= 0 && index < 100) {
            runOnUiThread {
                viewModel.imageIndex = index
                reloadCarema()
            }
        }
        when (message) {
            ALARM_CODE -> {
                runOnUiThread {
                    findViewById<ImageView>(R.id.iv_anima_ic).setImageResource(R.drawable.ic_anima_alarm)
                    initAnima(2000)
                    mMediaPlayer.start()
                }
            }
            THUMBSUP_CODE -> {
                runOnUiThread {
                    findViewById<ImageView>(R.id.iv_anima_ic).setImageResource(R.drawable.ic_anima_thumbsup)
                    initAnima(3000)
                }
            }
            COURSE_FINISH -> {
                runOnUiThread {
                    Toast.makeText(this, "课程已经结束", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    /**
     * The shutdown steps share one try block and run in the order RTM logout, whiteboard destroy,
     * RTC, then the alarm player's release.
     */
    override fun onDestroy() {
        // The chronometer is stopped before any of the shutdown steps run.
        super.onDestroy()
        findViewById<Chronometer>(R.id.cvTime).stop()
        try {
            rtmCancel()
            whiteCancel()
            rtcCancel()
            mMediaPlayer.release()
        } catch (e: Exception) {
        }
    }

    /**
     * No super call, so the system back press does nothing on this screen.
     */
    override fun onBackPressed() {
    }


}
