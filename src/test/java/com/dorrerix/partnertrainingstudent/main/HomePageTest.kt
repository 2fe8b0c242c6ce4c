/*
 * Checks MainActivity's home page and HomePageViewModel against course records in StandInServer's
 * data. course appends a record for student 1002 with teacher 2002 starting now, and tests add
 * records between loads to see sections change on refresh. Each waitFor polls until an
 * asynchronous load has drawn, or until isRefreshing drops back to false, including after the
 * server stops.
 */
package com.dorrerix.partnertrainingstudent.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.home.viewmodel.HomePageViewModel
import com.dorrerix.partnertrainingstudent.waitFor
import com.dorrerix.wechat.WXShare
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    /**
     * Appends to the live course list, so the next request already sees the record; status, read
     * and type vary between tests.
     */
    private fun course(id: String, status: Int, read: Boolean = true, type: Int = 1) = StandInServer.list("courses").put(
        JSONObject().put("id", id).put("studentId", "1002").put("teacherId", "2002").put("status", status)
            .put("read", read).put("type", type).put("startTime", System.currentTimeMillis())
    )

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun sectionsFillFromTheServerAndPullRefreshes() {
        login()
        val courses = StandInServer.list("courses")
        (0 until courses.length()).map { courses.getJSONObject(it) }.first { it.optString("id") == "3003" }.put("type", 1) // no trial yet
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val unread = activity.findViewById<LinearLayout>(R.id.unreadLayout)
        val ad = activity.findViewById<View>(R.id.adLayout)
        // Waits for exactly one unread row and a visible ad block; with one unread row the more
        // link stays hidden.
        waitFor { unread.childCount == 1 && ad.visibility == View.VISIBLE }
        assertEquals("查看详情", unread.getChildAt(0).text(R.id.tvBtn))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.unreadMore).visibility)
        assertEquals("上课准备", activity.findViewById<LinearLayout>(R.id.waitingLayout).getChildAt(0).text(R.id.tvBtn))
        assertEquals("陈老师", activity.findViewById<LinearLayout>(R.id.starTeacherLayout).getChildAt(0).text(R.id.tvName))

        // two more unread records and a booked trial lesson, then a pull
        course("5001", 2, read = false)
        course("5002", 2, read = false)
        // A type 3 record with status 0 is added alongside the unread ones.
        course("5003", 0, type = 3)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a finished pull would.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // With the added unread records the list shows only two rows plus unreadMore, and the ad
        // block hides.
        waitFor { activity.findViewById<View>(R.id.unreadMore).visibility == View.VISIBLE && !refresh.isRefreshing }
        assertEquals(2, unread.childCount)
        assertEquals(View.GONE, ad.visibility)
    }

    @Test
    fun inviteTeacherSharesTheInvitePage() {
        login()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.inviteTeacherBtn).performClick()
        // The click records a WeChat web-page share; its URL, title with the student's name and
        // description are checked.
        val share = WXShare.shares.last()
        assertEquals(H5.INVITE_TEACHER_URL, share.webPageUrl)
        assertEquals("@林小雨 小朋友邀请你加入陪练学生端", share.title)
        assertEquals("下载陪练学生端，线上真人一对一陪练工具>>>", share.description)
    }

    @Test
    fun lessonsSplitByStatusAndAFailureStopsTheSpinner() {
        login()
        // Replaces all courses so the split below depends only on the five records added here.
        StandInServer.data.put("courses", org.json.JSONArray())
        // Status 0 and 1 go to waitingList; of the two status 2 records only the unread one goes
        // to unreadList; status 3 appears in neither.
        course("1", 0); course("2", 1); course("3", 2, read = false); course("4", 2); course("5", 3)
        // Constructing the view model starts a load, and isRefreshing turning false marks its end.
        val vm = HomePageViewModel()
        waitFor { vm.isRefreshing.value == false }
        assertEquals(listOf("1", "2"), vm.waitingList.value!!.map { it.id })
        assertEquals(listOf("3"), vm.unreadList.value!!.map { it.id })

        // With the server stopped, getData's failure must still clear isRefreshing, or the wait
        // below fails.
        StandInServer.stop()
        vm.getData()
        waitFor { vm.isRefreshing.value == false }
    }
}
