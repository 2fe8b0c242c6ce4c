/*
 * Checks MessageActivity and MessageViewModel against the message records in StandInServer's data.
 * message looks a record up by messageId in the live list, so tests read back what the app changes
 * on the server, such as read and extra.showType. open waits until row 1 has a view holder, so at
 * least two rows are laid out; button takes a view from a row and fails with !! if that row is not
 * bound. Paging tests count the client dispatcher's calls to see whether a request was made.
 */
package com.dorrerix.partnertrainingstudent.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.home.MessageActivity
import com.dorrerix.partnertrainingstudent.ui.home.viewmodel.MessageViewModel
import com.dorrerix.partnertrainingstudent.utils.MessageUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UmengHelper
import com.dorrerix.partnertrainingstudent.serverDown
import com.dorrerix.partnertrainingstudent.waitFor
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

/**
 * first throws NoSuchElementException when no record has the id.
 */
fun message(id: String): JSONObject = StandInServer.list("messages").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    .first { it.optString("messageId") == id }

@RunWith(RobolectricTestRunner::class)
class MessageTest {
    @Before
    fun setUp() = login()

    private fun open(): Pair<MessageActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        return activity to list
    }

    private fun RecyclerView.button(row: Int, id: Int) = findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id)

    /** the newest messages show and are all read; an invite is accepted, then leads to booking. */
    @Test
    fun acceptInvite() {
        val (activity, list) = open()
        // Opening the list sets UmengHelper.inMessageActivity.
        assertTrue(UmengHelper.inMessageActivity)
        // Opening marks the shown messages read on the server; 5002 is polled as one of them.
        waitFor { message("5002").optBoolean("read") }
        // Row 1's detail button opens CourseDetailActivity for course 3001.
        list.button(1, R.id.detailBtn).performClick()
        assertEquals("3001", shadowOf(activity).nextStartedActivity.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID))

        // Accepting row 0's invite sets showType 2 and adds teacher 2003 to myTeachers. The row
        // then hides leftBtn, and rightBtn starts booking with that teacher.
        list.button(0, R.id.rightBtn).performClick()
        waitFor { message("5001").getJSONObject("extra").getInt("showType") == 2 }
        assertTrue(StandInServer.list("myTeachers").toString().contains("\"2003\""))
        assertEquals("去约课", list.button(0, R.id.rightBtn).text)
        assertEquals(View.GONE, list.button(0, R.id.leftBtn).visibility)
        list.button(0, R.id.rightBtn).performClick()
        assertEquals("2003", shadowOf(activity).nextStartedActivity.getStringExtra(AppointClassActivity.EXTRA_TEACHER_ID))
    }

    @Test
    fun rejectInvite() {
        val (_, list) = open()
        // Rejecting sets showType 3, and the row's right button then shows the rejected text.
        list.button(0, R.id.leftBtn).performClick()
        waitFor { message("5001").getJSONObject("extra").getInt("showType") == 3 }
        assertEquals("已拒绝", list.button(0, R.id.rightBtn).text)
        // the row's earlier "添加" no longer acts
        list.button(0, R.id.rightBtn).performClick()
        // Waits for any request from the click to finish before checking that nothing changed.
        waitFor { Network.client.dispatcher.runningCallsCount() == 0 }
        assertEquals("已拒绝", list.button(0, R.id.rightBtn).text)
        assertFalse(StandInServer.list("myTeachers").toString().contains("\"2003\""))
    }

    /** Pages follow the cursor to the last one; a refresh starts again at the newest page. */
    @Test
    fun pagingEnd() {
        val viewModel = MessageViewModel()
        // The first page holds 10 messages.
        waitFor { viewModel.messageList.value?.size == 10 }
        // a page that fails to load is asked for again
        serverDown { viewModel.loadMore() }
        // The load inside serverDown fails; this loop calls loadMore until the list reaches 12, so
        // the failed page must be asked for again rather than skipped.
        waitFor { viewModel.loadMore(); viewModel.messageList.value?.size == 12 }
        // past the last page, loading more asks the server for nothing
        waitFor { Network.client.dispatcher.runningCallsCount() == 0 }
        // Calls have drained above, so the count below sees only what this loadMore starts.
        viewModel.loadMore()
        assertEquals(0, Network.client.dispatcher.queuedCallsCount() + Network.client.dispatcher.runningCallsCount())
        // All twelve, 5001 to 5012, in order with no duplicates from the retried page.
        assertEquals((5001..5012).map { "$it" }, viewModel.messageList.value!!.map { it.messageId })
        // A refresh replaces rather than appends, so the list is back to 10.
        viewModel.refresh()
        waitFor { viewModel.messageList.value?.size == 10 }
    }

    /** Reading one message marks only that one read. */
    @Test
    fun readOne() {
        // MessageUtil.read marks one id read; 5001 stays unread.
        MessageUtil.read("5002")
        waitFor { message("5002").optBoolean("read") }
        assertFalse(message("5001").optBoolean("read"))
    }
}
