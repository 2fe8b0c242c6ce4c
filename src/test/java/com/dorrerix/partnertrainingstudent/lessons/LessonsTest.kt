/*
 * Runs the lesson screens against StandInServer as student 1002. These are the lesson detail, the
 * music-score editor and the lesson records with their voice comments. course returns the server's
 * own JSON for a lesson, so edits to it change what later requests see. detail and scoreEditor
 * build the two activities and wait until they have loaded. Posted collects the EventBus events a
 * lesson change posts. The playback checks drive AudioUtil through Robolectric's
 * ShadowMediaPlayer.
 */
package com.dorrerix.partnertrainingstudent.lessons

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.event.CourseListEvent
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.live.LiveActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordDetailActivity
import com.dorrerix.partnertrainingstudent.ui.score.AddScoreAcitivty
import com.dorrerix.partnertrainingstudent.utils.AudioUtil
import com.dorrerix.partnertrainingstudent.utils.longToDateString
import com.dorrerix.partnertrainingstudent.viewmodel.AddScoreViewModel
import com.dorrerix.partnertrainingstudent.serverDown
import com.dorrerix.partnertrainingstudent.ui.mine.viewmodel.CourseRecordViewModel
import com.dorrerix.partnertrainingstudent.waitFor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.server.StandInServer
import java.io.File
import java.io.IOException
import java.time.Duration

/**
 * Posted collects RefreshHomePageEvent and CourseListEvent in arrival order. Without a thread
 * mode, events are delivered on the posting thread.
 */
class Posted {
    val events = mutableListOf<Any>()

    @Subscribe
    fun home(e: RefreshHomePageEvent) { events += e }

    @Subscribe
    fun list(e: CourseListEvent) { events += e }
}

@RunWith(RobolectricTestRunner::class)
class LessonsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = login()

    /**
     * This returns the live object from the server list rather than a copy.
     */
    private fun course(id: String) = StandInServer.list("courses").let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }.first { it.optString("id") == id }
    }

    /**
     * For example, scores("s1") gives [{"id":"s1","url":"us1"}], which matches ScoreEntity("s1",
     * url = "us1") as scoreEditor builds it.
     */
    private fun scores(vararg ids: String) = JSONArray(ids.map { JSONObject().put("id", it).put("url", "u$it") })

    /**
     * The activity counts as loaded once the teacher name from the detail response is shown.
     */
    private fun detail(id: String) = Robolectric.buildActivity(
        CourseDetailActivity::class.java, Intent(app, CourseDetailActivity::class.java).putExtra(CourseDetailActivity.EXTRA_COURSE_ID, id)
    ).setup().get().also { a -> waitFor { a.findViewById<TextView>(R.id.teacherName).text.isNotEmpty() } }

    /**
     * The editor gets course record 3001 and its scores as a Serializable ArrayList. One idle lets
     * setup's posted work finish.
     */
    private fun scoreEditor(vararg ids: String) = Robolectric.buildActivity(
        AddScoreAcitivty::class.java, Intent(app, AddScoreAcitivty::class.java).putExtra("courseRecordId", "3001")
            .putExtra("scorelist", ArrayList(ids.map { ScoreEntity(it, url = "u$it") }))
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The result is the drawable resource id the view's background was created from, as recorded
     * by Robolectric.
     */
    private fun View.background(id: Int) = shadowOf(findViewById<View>(id).background).createdFromResId

    @Test
    fun lessonDetail() {
        // The score is set before the screen opens, so the first load includes it.
        course("3001").put("musicScoreList", scores("s1"))
        val posted = Posted().also { EventBus.getDefault().register(it) }
        val activity = detail("3001")
        val screen = activity.window.decorView
        // The expected text uses the same formatter and pattern as the screen.
        assertEquals(longToDateString(course("3001").getLong("startTime"), "yyyy-MM-dd HH:mm"), screen.text(R.id.dateTime))
        assertEquals("25分钟", screen.text(R.id.timeType))
        assertEquals("王", screen.text(R.id.teacherName))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recScore).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.editScore).visibility)

        // With the seeded start time outside the entry window, the tap only shows a toast and
        // starts nothing.
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        assertEquals("请在开始前五分钟进入教室", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.editScore).performClick()
        val editor = shadowOf(activity).nextStartedActivityForResult.intent
        // The editor receives exactly the scores shown on the detail screen.
        assertEquals(listOf(ScoreEntity("s1", url = "us1")), editor.getSerializableExtra("scorelist"))
        // the reload after editing fails without the server, and the screen stays
        serverDown { shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, Intent()) }

        activity.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancelling finishes the screen only after the server has answered.
        waitFor { activity.isFinishing }
        assertEquals("课程已取消", ShadowToast.getTextOfLatestToast())
        // The server marks the cancelled lesson with status 3.
        assertEquals(3, course("3001").getInt("status"))
        // Two events reached Posted during the test.
        assertEquals(2, posted.events.size)
        // The default bus outlives this test, so the collector is removed.
        EventBus.getDefault().unregister(posted)
    }

    @Test
    fun classroomOpensWithinFiveMinutes() {
        // The start is 4 minutes away, which is inside the 5-minute window. Cancel and score
        // editing are hidden, and the enter button opens LiveActivity.
        course("3001").put("startTime", System.currentTimeMillis() + 4 * 60 * 1000)
        val activity = detail("3001")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_cancel).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.editScore).visibility)
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        assertEquals(LiveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // At 6 minutes away, a newly loaded screen is outside the window and shows cancel again.
        course("3001").put("startTime", System.currentTimeMillis() + 6 * 60 * 1000)
        val later = detail("3001")
        assertEquals(View.VISIBLE, later.findViewById<View>(R.id.tv_cancel).visibility)
    }

    @Test
    fun editScores() {
        course("3001").put("musicScoreList", scores("s1", "s2"))
        val activity = scoreEditor("s1", "s2")
        val screen = activity.window.decorView
        // The label reads current page plus one over the number of scores. Deleting the first of
        // two gives 1/1.
        assertEquals("1/2 页", screen.text(R.id.tv_page))
        activity.findViewById<RecyclerView>(R.id.rv_score).getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("1/1 页", screen.text(R.id.tv_page))

        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.findViewById<View>(R.id.tv_album).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picker result is delivered by hand with a file Uri, as a gallery app would return
        // it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { screen.text(R.id.tv_page) == "2/2 页" }

        activity.findViewById<View>(R.id.tv_graph).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Bytes are written where the camera would put its photo, using the name taken from the
        // output Uri the app asked for.
        File(app.cacheDir, "photopicker/" + output.lastPathSegment).writeBytes(byteArrayOf(4, 5))
        // The camera result carries no data, so the app has to use the output Uri it chose itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitFor { screen.text(R.id.tv_page) == "3/3 页" }

        activity.findViewById<View>(R.id.tv_save).performClick()
        waitFor { activity.isFinishing }
        // A changed score list finishes with RESULT_OK and returns the new list.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("UNCHECKED_CAST")
        val returned = shadowOf(activity).resultIntent.getSerializableExtra("scorelist") as List<ScoreEntity>
        val saved = course("3001").getJSONArray("musicScoreList")
        // s1 removed, s2 kept as it was (not sent again), the two new images uploaded once each
        val urls = (0 until saved.length()).map { saved.getJSONObject(it).getString("url") }
        // Worked case: s1 was deleted and s2 kept, so the saved urls are "us2" followed by the
        // urls returned for the album image and the camera image.
        assertEquals(listOf("us2") + returned.drop(1).map { it.url }, urls)
        // Saving also sets whiteBoardLoaded on the course.
        assertTrue(course("3001").getBoolean("whiteBoardLoaded"))
        val served = OkHttpClient().newCall(Request.Builder().url(urls[1]).build()).execute().body!!.bytes()
        assertArrayEquals(byteArrayOf(1, 2, 3), served)
    }

    @Test
    fun unchangedScoresCloseWithoutResult() {
        val activity = scoreEditor("s1")
        activity.findViewById<View>(R.id.tv_save).performClick()
        waitFor { activity.isFinishing }
        // Saving with nothing changed returns RESULT_CANCELED and leaves the course untouched.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertFalse(course("3001").has("whiteBoardLoaded"))
    }

    @Test
    fun scorePageLabel() {
        val empty = scoreEditor()
        // With no scores the label is "0/0 页" and the empty layout shows.
        assertEquals("0/0 页", empty.window.decorView.text(R.id.tv_page))
        assertEquals(View.VISIBLE, empty.findViewById<ConstraintLayout>(R.id.cl_empty).visibility)

        val activity = scoreEditor("a", "b", "c")
        val viewModel = ViewModelProvider(activity)[AddScoreViewModel::class.java]
        // A position past the end is clamped to the last page, so position 9 of 3 gives "3/3 页".
        viewModel.setPosition(9)
        assertEquals("3/3 页", activity.window.decorView.text(R.id.tv_page))
        // Deleting "c" at the clamped position leaves two scores and the label at the new last
        // page.
        viewModel.delete(2)
        assertEquals("2/2 页", activity.window.decorView.text(R.id.tv_page))
        viewModel.setPosition(0)
        // Deleting "a" at position 0 leaves only "b". deleteIds keeps the ids in deletion order.
        viewModel.delete(0)
        assertEquals("1/1 页", activity.window.decorView.text(R.id.tv_page))
        assertEquals(listOf("c", "a"), viewModel.deleteIds)
    }

    @Test
    fun lessonRecords() {
        val records = Robolectric.buildActivity(CourseRecordActivity::class.java).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The wait needs all three records in the adapter and at least one row laid out before
        // rows are read.
        waitFor { list.adapter!!.itemCount == 3 && list.childCount > 0 }
        // The LiveData drives the SwipeRefreshLayout's spinner.
        ViewModelProvider(records)[CourseRecordViewModel::class.java].isRefreshing.value = true
        assertTrue(records.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
        val first = list.getChildAt(0)
        assertEquals("王", first.text(R.id.tvName))
        assertEquals("25分钟", first.text(R.id.tvDuration))
        first.findViewById<View>(R.id.detailBtn).performClick()
        val open = shadowOf(records).nextStartedActivity
        val entity = open.getSerializableExtra(CourseRecordDetailActivity.EXTRA_DETAIL_ENTITY) as CourseDetailEntity
        // The first row is lesson 3002.
        assertEquals("3002", entity.id)

        val voice = entity.commentDTO.teacherVoiceComments
        // The voice source is registered with a 3000 ms duration, so the screen shows "3s".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        var player: ShadowMediaPlayer? = null
        // The listener keeps the shadow of each MediaPlayer the app creates, so player always
        // holds the newest one.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val detail = Robolectric.buildActivity(CourseRecordDetailActivity::class.java, open).setup().get().window.decorView
        assertEquals("王", detail.text(R.id.tvName))
        assertEquals(entity.commentDTO.teacherComments, detail.text(R.id.tvComment))
        val expressive = detail.findViewById<View>(R.id.expressiveStar)
        // The expressive rating shows the fourth star on and the fifth off.
        assertEquals(R.drawable.comment_star_on, expressive.background(R.id.ivStar4))
        assertEquals(R.drawable.comment_star_off, expressive.background(R.id.ivStar5))
        assertEquals("3s", detail.text(R.id.tvDuration))

        detail.findViewById<ImageView>(R.id.voidPlayBtn).performClick()
        // Tapping play sets the comment being played and switches the button to the stop icon.
        assertEquals("4001", AudioUtil.commentId)
        assertEquals(R.drawable.voice_stop, detail.background(R.id.voidPlayBtn))
        // Completing preparation by hand starts playback. A one-second advance lets the progress
        // bar grow past 10 % width.
        player!!.invokePreparedListener()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bar = detail.findViewById<View>(R.id.voiceAppraiseLayout)
        waitFor { (bar.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth > 0.1f }
        // playing again releases the first player; a voice that can't be played leaves nothing playing
        val firstPlayer = player!!
        val play = detail.findViewById<ImageView>(R.id.voidPlayBtn)
        listOf(play, play).forEach { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); it.performClick() }
        // After two more taps one second apart, the first player has reached END.
        assertEquals(ShadowMediaPlayer.State.END, firstPlayer.state)
        // From here on, setting this source throws, so the next play attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice), IOException("unreachable"))
        listOf(play, play).forEach { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); it.performClick() }
        // A failed play clears commentId and puts the play icon back.
        assertEquals("", AudioUtil.commentId)
        assertEquals(R.drawable.voice_play, detail.background(R.id.voidPlayBtn))
        // AudioUtil is static, so its player is released before other tests run.
        AudioUtil.release()

        val teacher = TeacherEntity(teacherId = "2002", name = "李")
        // Opening the records with a teacher extra limits the list to that teacher's lessons,
        // which is one for teacher 2002.
        val one = Robolectric.buildActivity(CourseRecordActivity::class.java, Intent(app, CourseRecordActivity::class.java)
            .putExtra(CourseRecordActivity.EXTRA_TEACHER_ENTITY, teacher)).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { one.adapter!!.itemCount == 1 }
    }
}
