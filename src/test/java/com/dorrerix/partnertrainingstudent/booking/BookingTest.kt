/*
 * Runs the booking screens against StandInServer as logged-in student 1002 and checks the server's
 * lists afterwards. login is shared with other test files; it starts the server, opens a session
 * and stores the token and user. withText finds views by their exact text. myCourses reads back
 * the bookings of student 1002. setUp calls login before every test, so each test starts against a
 * newly started server.
 */
package com.dorrerix.partnertrainingstudent.booking

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.TestServer
import com.dorrerix.partnertrainingstudent.entity.HomepageHasEntity
import com.dorrerix.partnertrainingstudent.entity.StudentEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherTag
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.course.ExperienceClassActivity
import com.dorrerix.partnertrainingstudent.ui.course.TeacherIntroduceActivity
import com.dorrerix.partnertrainingstudent.ui.mine.MyTeacherActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.waitFor
import com.squareup.moshi.Moshi
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration
import java.util.Calendar

/** Logs student 1002 in: a session on the server stand-in, the token and the stored user. */
fun login() {
    // TestServer.start points the app's base URL at the server before any request is made.
    TestServer.start()
    val students = StandInServer.list("students")
    // `first` throws if no seeded student has studentId 1002.
    val student = (0 until students.length()).map { students.getJSONObject(it) }.first { it.optString("studentId") == "1002" }
    StandInServer.sessions["t1002"] = student
    BaseValue.saveToken("t1002")
    // The stored user is parsed from the same JSON as the session, so the app and the server agree
    // on who is logged in.
    UserUtil.saveUser(Moshi.Builder().build().adapter(StudentEntity::class.java).fromJson(student.toString())!!)
}

/**
 * The search is depth-first and returns the first TextView whose whole text equals the argument,
 * or null.
 */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

fun myCourses(): List<JSONObject> = StandInServer.list("courses").let { all ->
    (0 until all.length()).map { all.getJSONObject(it) }.filter { it.optString("studentId") == "1002" && it.has("timetableIds") }
}

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = login()

    /**
     * The date is moved by calendar days; the time of day stays the current one.
     */
    private fun daysLater(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time

    @Test
    fun bookLessonWithChosenTeacher() {
        val intent = Intent(app, AppointClassActivity::class.java).putExtra(AppointClassActivity.EXTRA_SELECT_DATE, daysLater(20))
        val activity = Robolectric.buildActivity(AppointClassActivity::class.java, intent).setup().get()
        // Subscribing before a teacher is chosen must create nothing on the server.
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, myCourses().size)

        activity.findViewById<View>(R.id.tv_select_teacher).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        val teachers = Robolectric.buildActivity(MyTeacherActivity::class.java, pick).setup().get()
        val list = teachers.findViewById<RecyclerView>(R.id.recyclerView)
        // The picker list shows two teachers, and the first row is chosen.
        waitFor { list.childCount == 2 }
        list.getChildAt(0).performClick()
        teachers.finish()
        shadowOf(activity).receiveResult(pick, shadowOf(teachers).resultCode, shadowOf(teachers).resultIntent)

        // The wait covers both the chosen teacher's name and the slots loaded for that teacher.
        waitFor { activity.findViewById<TextView>(R.id.tv_teacher_name).text == "王老师" && activity.window.decorView.withText("19:00") != null }
        activity.window.decorView.withText("19:00")!!.performClick()
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        // A successful booking opens CourseDetailActivity.
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == CourseDetailActivity::class.java.name }
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast())
        val course = myCourses().single()
        assertEquals("2001", course.getString("teacherId"))
        // Two timetable ids means the tapped slot and the next one were both booked.
        assertEquals(2, course.getJSONArray("timetableIds").length())
    }

    @Test
    fun bookTrialLesson() {
        val courses = StandInServer.list("courses")
        (0 until courses.length()).map { courses.getJSONObject(it) }.first { it.optString("id") == "3003" }.put("type", 1) // no trial yet
        val intent = Intent(app, ExperienceClassActivity::class.java).putExtra(ExperienceClassActivity.EXTRA_FROM, "home")
        val controller = Robolectric.buildActivity(ExperienceClassActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("林小雨", activity.findViewById<TextView>(R.id.tv_student_name).text.toString())
        assertEquals("根据您指定时间择优分配", activity.findViewById<TextView>(R.id.tv_teacher_name).text.toString())
        val days = activity.findViewById<RecyclerView>(R.id.rec_day)
        // More than one row must exist so that row 1, the second day, can be tapped.
        waitFor { days.childCount > 1 }
        days.getChildAt(1).performClick()
        waitFor { activity.window.decorView.withText("14:00") != null }
        activity.window.decorView.withText("14:00")!!.performClick()
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        waitFor { myCourses().isNotEmpty() }
        // Booking the trial stores the course with type 3.
        assertEquals(3, myCourses().single().getInt("type"))
        // The server updated the session's student JSON, which is the same object login put there.
        assertTrue(StandInServer.sessions["t1002"]!!.getBoolean("hasAppointmentPlatformCourse"))
        controller.destroy()
        // Destroying the activity must remove it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }

    @Test
    fun teacherIntroduction() {
        val teacher = TeacherEntity(teacherId = "2003", name = "陈", teacherTagList = mutableListOf(TeacherTag("明星老师")))
        val intent = Intent(app, TeacherIntroduceActivity::class.java)
            .putExtra(TeacherIntroduceActivity.EXTRA_TEACHER_ENTITY, teacher).putExtra(TeacherIntroduceActivity.EXTRA_FROM, "home")
        val activity = Robolectric.buildActivity(TeacherIntroduceActivity::class.java, intent).setup().get()
        assertEquals("陈老师", activity.findViewById<TextView>(R.id.tv_teacher_name).text.toString())
        assertTrue(activity.findViewById<View>(R.id.tagLayout).withText("明星老师") != null)

        // Set just before the tap: a home load left over from an earlier test may still set the flags.
        UserUtil.hasEntity.value = HomepageHasEntity()
        // With neither flag set, tapping subscribe starts ExperienceClassActivity with the teacher
        // attached.
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(teacher, next.getSerializableExtra(ExperienceClassActivity.EXTRA_TEACHER_ENTITY))

        UserUtil.hasEntity.value = HomepageHasEntity(hasAppointmentPlatformCourse = true)
        // Idling for one second runs the flag change on the main looper and advances the clock
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tv_subscribe).performClick()
        // With a trial already booked, the tap shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun deleteMyTeacher() {
        val activity = Robolectric.buildActivity(MyTeacherActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        // A long press on the second teacher opens the delete confirmation.
        list.getChildAt(1).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog text is filled in later, so the test waits for its prefix.
        waitFor { dialog.findViewById<TextView>(R.id.tvDescription).text.startsWith("删除后李老师") }
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        waitFor { list.childCount == 1 }
        // Confirming removes the teacher on the server, leaving one of the two.
        assertEquals(1, StandInServer.list("myTeachers").length())
    }
}
