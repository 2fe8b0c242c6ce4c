/*
 * Drives LiveActivity under Robolectric against TestServer's course data, with a second RtmClient
 * logged in as peer 2001 playing the teacher. Every text the activity sends to that peer lands in
 * heard, and teacherSays pushes text to student 1002. setUp logs in as student 1002, moves course
 * 3001's start ahead and gives it two score images, clears WhiteSdk.rooms, then logs the teacher
 * in and joins the video channel, so open must run after it. Most tests call openLoaded, which
 * waits until the activity has sent "302" before touching the page. tearDown destroys the activity
 * before the teacher logs out and the engine is destroyed.
 */
package com.dorrerix.partnertrainingstudent.live

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.TestServer
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.live.LiveActivity
import com.dorrerix.partnertrainingstudent.ui.score.AddScoreAcitivty
import com.dorrerix.partnertrainingstudent.viewmodel.CourseDetailViewModel
import com.dorrerix.partnertrainingstudent.serverDown
import com.dorrerix.partnertrainingstudent.waitFor
import com.herewhite.sdk.Room
import com.herewhite.sdk.WhiteSdk
import com.umeng.analytics.MobclickAgent
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

/** The classroom with the teacher on the other side of the video, messaging and whiteboard stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Texts the teacher received, in arrival order. pagingAndDrawingTools asserts the exact
     * sequence, so any extra message the activity sends breaks that test.
     */
    private val heard = ArrayList<String>()
    /**
     * Built with each test instance, since JUnit creates a fresh instance per test; it only logs
     * in during setUp.
     */
    private val teacher = RtmClient.createInstance(app, "agora-app", object : RtmClientListener {
        override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
            heard.add(message!!.text)
        }
    })
    private lateinit var course: JSONObject
    private lateinit var controller: ActivityController<LiveActivity>
    /**
     * Read through the controller on every access, so it throws until open or a test has assigned
     * controller.
     */
    private val live get() = controller.get()
    /**
     * The whiteboard room kept under "white-3001". getValue throws until the activity has created
     * it, and setUp clears the map so a room from an earlier test is never seen.
     */
    private val room: Room get() = WhiteSdk.rooms.getValue("white-3001")

    @Before
    fun setUp() {
        TestServer.start()
        val students = StandInServer.list("students")
        // Maps token "t1002" to the student record whose studentId is 1002, so requests carrying
        // the saved token act as that student; first throws if the list lacks it.
        StandInServer.sessions["t1002"] = (0 until students.length()).map { students.getJSONObject(it) }.first { it.optString("studentId") == "1002" }
        BaseValue.saveToken("t1002")
        val courses = StandInServer.list("courses")
        // Kept as a live reference into the server's course list, so the later put calls change
        // what the server returns and tests can read back flags the activity sets.
        course = (0 until courses.length()).map { courses.getJSONObject(it) }.first { it.optString("id") == "3001" }
        // A start 180 000 ms (three minutes) in the future; classroomFromLessonDetail expects
        // cvTime to count down.
        course.put("startTime", System.currentTimeMillis() + 180_000)
            .put("musicScoreList", JSONArray("""[{"id":"1","url":"/upload/a.png"},{"id":"2","url":"/upload/b.png"}]"""))
        WhiteSdk.rooms.clear()
        // Every media file reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        teacher.login("", "2001", null)
        // The teacher joins channel room-3001 as uid 2001, giving the student a remote peer;
        // classroomFromLessonDetail expects remoteVideoContainer to be visible.
        RtcEngine.create(app, "agora-app", object : IRtcEngineEventHandler() {}).joinChannel("", "room-3001", "", 2001)
    }

    @After
    fun tearDown() {
        // Guarded because controller stays unset if a test fails before opening the activity, and
        // destroy would then throw and hide the first failure.
        if (::controller.isInitialized) controller.destroy()
        teacher.logout(null)
        RtcEngine.destroy()
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is on screen
     * when this returns.
     */
    private fun open(entity: CourseDetailEntity) {
        controller = Robolectric.buildActivity(LiveActivity::class.java,
            Intent(app, LiveActivity::class.java).putExtra(LiveActivity.EXTRA_COURSE_DETAIL, entity)).setup()
    }

    private fun openLoaded() {
        // The same two score images, in the same order, that setUp put on the server course.
        open(CourseDetailEntity(id = "3001", musicScoreList = arrayListOf(ScoreEntity("1", url = "/upload/a.png"), ScoreEntity("2", url = "/upload/b.png"))))
        waitFor { "302" in heard }
    }

    private fun <T : View> view(id: Int) = live.findViewById<T>(id)

    private fun teacherSays(text: String) =
        teacher.sendMessageToPeer("1002", teacher.createMessage().apply { this.text = text }, null, null)

    /**
     * Sends a down at from, a move to to and an up at to, all at y 100 and time 0. A move from 300
     * to 100 turns forward and 100 to 300 turns back.
     */
    private fun swipe(from: Float, to: Float) = view<View>(R.id.whiteSrollView).run {
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
            .forEach { (action, x) -> dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0)) }
    }

    @Test
    fun classroomFromLessonDetail() {
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java,
            Intent(app, CourseDetailActivity::class.java).putExtra(CourseDetailActivity.EXTRA_COURSE_ID, "3001")).setup().get()
        waitFor { ViewModelProvider(detail)[CourseDetailViewModel::class.java].couresDetail.value != null }
        detail.findViewById<View>(R.id.tv_subscribe).performClick()
        // Opens the classroom with the exact intent the detail page started, so the extras
        // CourseDetailActivity puts on it are covered too.
        controller = Robolectric.buildActivity(LiveActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        waitFor { "302" in heard }

        assertEquals("1/2", view<TextView>(R.id.tv_index).text.toString())
        // Checks that the images went into the room in score order by mapping each image's uuid
        // back to its URL.
        assertEquals(listOf("/upload/a.png", "/upload/b.png"), room.images.map { room.urls[it.uuid] })
        // After entry the server's course must report whiteBoardLoaded as false.
        assertEquals(false, course.getBoolean("whiteBoardLoaded"))
        assertTrue(view<Chronometer>(R.id.cvTime).isCountDown)
        assertTrue(view<ViewGroup>(R.id.localVideoContainer).getChildAt(0) is SurfaceView)
        assertEquals(View.VISIBLE, view<View>(R.id.remoteVideoContainer).visibility)

        // Leaving goes through a confirmation dialog. Confirming finishes the activity and records
        // classroom-leave as the latest analytics event.
        view<View>(R.id.viewStop).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认离开？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(live.isFinishing)
        assertEquals("classroom-leave", MobclickAgent.events.last().first)
    }

    @Test
    fun teacherMessages() {
        openLoaded()
        teacherSays("166")
        assertEquals(View.VISIBLE, view<View>(R.id.cl_anima).visibility)
        // The overlay hides by itself within three seconds of virtual main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, view<View>(R.id.cl_anima).visibility)
        teacherSays("188")
        assertEquals(View.VISIBLE, view<View>(R.id.cl_anima).visibility)
        // the messaging service delivers on its own thread; the page label changes on the main one
        var changedOn: Thread? = null
        view<TextView>(R.id.tv_index).doAfterTextChanged { changedOn = Thread.currentThread() }
        // Sends from a separate thread and joins it, so delivery starts off the test thread; idle
        // then runs whatever the activity posted to the main looper.
        Thread { teacherSays(" 1 ") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Thread.currentThread(), changedOn)
        assertEquals("2/2", view<TextView>(R.id.tv_index).text.toString())
        assertEquals(375.0, room.camera!!.centerX!!, 0.0)
        // Text "304" must leave the page where it is.
        teacherSays("304")
        assertEquals("2/2", view<TextView>(R.id.tv_index).text.toString())
        teacherSays("133")
        // Text "133" ends the class with a toast and finishes the activity.
        assertEquals("课程已经结束", ShadowToast.getTextOfLatestToast())
        assertTrue(live.isFinishing)
    }

    @Test
    fun pagingAndDrawingTools() {
        openLoaded()
        // Two forward swipes from page 1 with two pages: heard below ends as 302, 1, 0, so only
        // one swipe of each pair turns a page and is reported.
        swipe(300f, 100f)
        swipe(300f, 100f)
        assertEquals("2/2", view<TextView>(R.id.tv_index).text.toString())
        // a tap after a swipe turns no page
        view<View>(R.id.whiteSrollView).run {
            // A down and up at the same x, with no move, must not turn a page.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 20f, 100f, 0)) }
        }
        assertEquals("2/2", view<TextView>(R.id.tv_index).text.toString())
        swipe(100f, 300f)
        swipe(100f, 300f)
        assertEquals("1/2", view<TextView>(R.id.tv_index).text.toString())
        // Each page turn is sent to the teacher as the new zero-based page index; swipes that stay
        // on a page send nothing.
        assertEquals(listOf("302", "1", "0"), heard)

        // ll_pain selects the pencil. The blue color and the second width then give strokeColor
        // 90, 198, 255 and strokeWidth 3.0 in the room's member state.
        view<View>(R.id.ll_pain).performClick()
        assertEquals("pencil", room.memberState.getCurrentApplianceName())
        view<View>(R.id.paintColorBlue).performClick()
        view<View>(R.id.clickWidth2).performClick()
        assertEquals(listOf(90, 198, 255), room.memberState.strokeColor!!.toList())
        assertEquals(3.0, room.memberState.strokeWidth!!, 0.0)
        view<View>(R.id.ll_eraser).performClick()
        assertEquals("eraser", room.memberState.getCurrentApplianceName())

        // without the server the editor doesn't open, and the classroom stays
        serverDown { view<View>(R.id.ll_score).performClick() }
        // The click happened inside serverDown, so its request fails; after a second of
        // main-looper time no editor has been launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(null, shadowOf(live).peekNextStartedActivityForResult())
        view<View>(R.id.ll_score).performClick()
        waitFor { shadowOf(live).peekNextStartedActivityForResult() != null }
        val editor = shadowOf(live).nextStartedActivityForResult
        assertEquals(AddScoreAcitivty::class.java.name, editor.intent.component!!.className)
        // Marks the course's whiteboard as loaded on the server before the editor's result comes
        // back.
        course.put("whiteBoardLoaded", true)
        val scores = arrayListOf(ScoreEntity("3", url = "/upload/c.png"), ScoreEntity("4", url = "/upload/d.png"), ScoreEntity("5", url = "/upload/e.png"))
        // Returns three new scores under "scorelist" as if the editor finished with RESULT_OK. The
        // activity is expected to send "303", hold three images in the room and reset the label to
        // 1/3.
        shadowOf(live).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("scorelist", scores))
        waitFor { "303" in heard }
        assertEquals(3, room.images.size)
        assertEquals("1/3", view<TextView>(R.id.tv_index).text.toString())
    }

    @Test
    fun settingsSwitches() {
        openLoaded()
        // The engine the activity created, taken as the last one made, after the teacher's engine
        // from setUp.
        val engine = RtcEngine.engines.last()
        view<View>(R.id.ll_setting).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.settingLayout).visibility)
        // The camera switch mutes local video and hides the local preview; a second click undoes
        // both.
        view<Switch>(R.id.switchCamera).performClick()
        assertTrue(engine.localVideoMuted)
        assertEquals(View.GONE, view<View>(R.id.localVideoContainer).visibility)
        view<Switch>(R.id.switchCamera).performClick()
        assertEquals(false, engine.localVideoMuted)
        assertEquals(View.VISIBLE, view<View>(R.id.localVideoContainer).visibility)
        // switchMac disables audio, and switchVideo hides then shows the remote video.
        view<Switch>(R.id.switchMac).performClick()
        assertEquals(false, engine.audioEnabled)
        view<Switch>(R.id.switchVideo).performClick()
        assertEquals(View.GONE, view<View>(R.id.remoteVideoContainer).visibility)
        view<Switch>(R.id.switchVideo).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.remoteVideoContainer).visibility)
        // A click on the outer layout closes the settings panel.
        view<View>(R.id.cl_layout).performClick()
        assertEquals(View.GONE, view<View>(R.id.settingLayout).visibility)
    }

    @Test
    fun roomThatCannotLoadCloses() {
        // Course 9999 is not in the server's data, so loading fails and the activity is expected
        // to finish with no input.
        open(CourseDetailEntity(id = "9999"))
        waitFor { live.isFinishing }
    }
}
