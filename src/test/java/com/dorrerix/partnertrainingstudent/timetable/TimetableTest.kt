/*
 * Checks the timetable. The tab on MainActivity must show the current month, list the lessons of
 * the selected day and book on that day. TimetableViewModel must build Monday-first month grids
 * around a centre index and attach lessons to their days. setUp logs in, empties the server's
 * course list and resets UserUtil.hasEntity, so each test adds exactly the lessons it needs
 * through lesson(). Lessons with a studentId other than the default are added only to show that
 * they are left out.
 */
package com.dorrerix.partnertrainingstudent.timetable

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.booking.withText
import com.dorrerix.partnertrainingstudent.entity.HomepageHasEntity
import com.dorrerix.partnertrainingstudent.event.CourseListEvent
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.getDayOfDate
import com.dorrerix.partnertrainingstudent.viewmodel.TimetableViewModel
import com.dorrerix.partnertrainingstudent.waitFor
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimetableTest {

    @Before
    fun setUp() {
        login()
        // Replaces the courses with an empty array so lessons from other tests do not count.
        StandInServer.data.put("courses", JSONArray())
        // A fresh HomepageHasEntity starts hasTeachers false; the first test waits for the server
        // to turn it true.
        UserUtil.hasEntity.value = HomepageHasEntity()
    }

    /** A lesson of [student] on [day] of [month] at [hour]. */
    private fun lesson(month: Calendar, day: Int, hour: Int, status: Int = 0, student: String = "1002") =
        StandInServer.list("courses").put(JSONObject().put("id", "${day}_$hour").put("studentId", student)
            .put("teacherId", "2001").put("status", status).put("read", false)
            .put("startTime", (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, hour) }.timeInMillis))

    @Test
    fun timetableTabShowsTheMonthAndBooksOnTheChosenDay() {
        val now = Calendar.getInstance()
        val today = now.get(Calendar.DAY_OF_MONTH)
        // The second day must differ from today, so day 2 is used when today is the 1st.
        val other = if (today == 1) 2 else 1
        // Today gets two lessons; the other day gets status 2, status 3 and another student's
        // lesson, of which only the status 2 one shows later.
        lesson(now, today, 9); lesson(now, today, 8); lesson(now, other, 10, status = 2)
        lesson(now, other, 11, status = 3); lesson(now, other, 12, student = "1001")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tabTimetable).performClick()
        val pager = activity.findViewById<ViewPager2>(R.id.calendarPager)
        val courses = activity.findViewById<RecyclerView>(R.id.courseList)
        // Lessons load asynchronously: today's two appear once the list has two rows and the
        // teacher flag has come back true.
        waitFor { courses.childCount == 2 && UserUtil.hasEntity.value!!.hasTeachers }
        assertEquals(SimpleDateFormat("yyyy年MM月").format(now.time), activity.findViewById<TextView>(R.id.tvMonth).text)
        // ViewPager2 holds its pages in an inner RecyclerView, so the current month page is found
        // by position through that RecyclerView's layout manager.
        val page = (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem)!!
        // Today's cell shows 今 in place of its number, and its lesson time reads as an ellipsis.
        val todayCell = page.withText("今")!!.parent as View
        assertEquals("...", todayCell.findViewById<TextView>(R.id.tv_course_time).text)

        (page.withText("$other")!!.parent as View).performClick()
        waitFor { courses.childCount == 1 }
        // Only the status 2 lesson remains for that day, shown as an unread comment.
        assertEquals("未读评语", courses.getChildAt(0).findViewById<TextView>(R.id.tv_status).text)
        activity.findViewById<View>(R.id.appointBtn).performClick()
        val booking = shadowOf(activity).nextStartedActivity
        assertEquals(AppointClassActivity::class.java.name, booking.component!!.className)
        // The booking intent carries the selected day, not today, as its date.
        assertEquals(other, getDayOfDate(booking.getSerializableExtra(AppointClassActivity.EXTRA_SELECT_DATE) as Date))

        lesson(now, other, 15)
        // CourseListEvent makes the tab reload, picking up the new lesson on the still-selected
        // day.
        EventBus.getDefault().post(CourseListEvent())
        waitFor { courses.childCount == 2 }

        activity.findViewById<View>(R.id.nextMonthBtn).performClick()
        // Advances the expected month to match the button; the new month holds no lessons, so the
        // list empties.
        now.set(Calendar.DAY_OF_MONTH, 1); now.add(Calendar.MONTH, 1)
        waitFor { activity.findViewById<TextView>(R.id.tvMonth).text == SimpleDateFormat("yyyy年MM月").format(now.time) && courses.childCount == 0 }
    }

    @Test
    fun monthsStartOnMondayWithTodayOrTheFirstDaySelected() {
        val vm = TimetableViewModel()
        // Checks six months on either side of the centre as well as the centre itself.
        for (offset in -6..6) {
            val month = vm.getCurCalendar(vm.centerIndex + offset)
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is the number of blanks
            // before the 1st in a Monday-first week: Monday 2 gives 0, Sunday 1 gives 6.
            val blanks = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7
            val days = vm.getCalendarEntity(vm.centerIndex + offset).dateList
            assertEquals(blanks + month.getActualMaximum(Calendar.DAY_OF_MONTH), days.size)
            assertTrue(days.take(blanks).all { it.isEmpty })
            assertEquals(1, getDayOfDate(days[blanks].date))
            val selected = days.single { it.isSelect }
            // Only the centre month contains today, so only there is the selected day today; every
            // other month selects the 1st.
            assertEquals(offset == 0, selected.isToday)
            assertEquals(if (offset == 0) Calendar.getInstance().get(Calendar.DAY_OF_MONTH) else 1, getDayOfDate(selected.date))
            // The last day of an earlier month is old; the last days of the current and later
            // months are not.
            assertEquals(offset < 0, days.last().isOld)
        }
    }

    @Test
    fun lessonsAttachToTheirDays() {
        val vm = TimetableViewModel()
        // Uses the next month, so the 1st is selected and coursesList shows that day's lessons.
        val next = vm.centerIndex + 1
        val month = vm.getCurCalendar(next)
        val last = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        lesson(month, 3, 10); lesson(month, last, 20); lesson(month, 1, 9); lesson(month, 3, 8)
        lesson(month, 2, 9, student = "1001")
        vm.getData(next)
        waitFor { vm.coursesList.value != null }
        val days = vm.getCalendarEntity(next).dateList.filter { !it.isEmpty }
        // Only this student's day-1 lesson is listed for the selected 1st.
        assertEquals(listOf("1_9"), vm.coursesList.value!!.map { it.id })
        // Lessons within a day are ordered by start time, not by the order in which they were
        // added.
        assertEquals(listOf("3_8", "3_10"), days[2].courseRecordList.map { it.id })
        assertEquals(listOf("${last}_20"), days.last().courseRecordList.map { it.id })
        // Four of the five lessons attach to days; the other student's day-2 lesson does not.
        assertEquals(4, days.sumOf { it.courseRecordList.size })
        // Selecting day 3 swaps in its two lessons and clears the selection on the 1st.
        vm.dateClick(days[2])
        assertEquals(2, vm.coursesList.value!!.size)
        assertFalse(days[0].isSelect)
    }
}
