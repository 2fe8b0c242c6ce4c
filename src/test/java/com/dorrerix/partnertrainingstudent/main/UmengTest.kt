/*
 * Covers push and analytics. UmengHelper.init registers push, and the device token must reach both
 * BaseValue and the server session. Pushes delivered through PushAgent.getInstance(app).deliver
 * are turned into a dialog or a message badge. The badge depends on two UmengHelper flags,
 * showMessageBadge and inMessageActivity, which the tests set directly. The last test checks that
 * UMengEvent records every event and shows a toast only while the key_show_log flag in BaseValue
 * is true.
 */
package com.dorrerix.partnertrainingstudent.main

import android.view.View
import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.home.MessageActivity
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.utils.umeng.UmengHelper
import com.dorrerix.partnertrainingstudent.view.InvitePendingDialog
import com.dorrerix.partnertrainingstudent.waitFor
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class UmengTest {
    /**
     * A getter, so every use fetches the application of the currently running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * JSONObject.put with a null value removes the key, so push(null) delivers a payload with no
     * extra at all.
     */
    private fun push(extra: JSONObject?) = PushAgent.getInstance(app).deliver(JSONObject().put("extra", extra))

    @Test
    fun invitePushOpensTheDialogWhoseConfirmAddsTheTeacher() {
        login()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        UmengHelper.init(app)
        // Registration is asynchronous: the test waits until a token exists locally and the same
        // token is stored on the logged-in student's server session.
        waitFor { BaseValue.pushToken.isNotEmpty() && StandInServer.sessions["t1002"]!!.optString("pushToken") == BaseValue.pushToken }

        // An invite push; the name given here is combined into the dialog text checked below.
        push(JSONObject().put("pushType", "1").put("messageId", "5001").put("name", "陈"))
        waitFor { ShadowDialog.getLatestDialog() is InvitePendingDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("陈老师想添加您为学生", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        // Confirming closes the dialog at once, but adding the teacher happens afterwards, so the
        // server list is polled.
        assertFalse(dialog.isShowing)
        val myTeachers = StandInServer.list("myTeachers")
        waitFor { (0 until myTeachers.length()).any { myTeachers.getJSONObject(it).optString("teacherId") == "2003" } }
        assertEquals(2, StandInServer.list("messages").getJSONObject(0).getJSONObject("extra").getInt("showType"))
    }

    @Test
    fun badgeOnlyOutsideTheMessageScreenUntilMessagesOpen() {
        login()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = activity.findViewById<View>(R.id.ivBadge)
        UmengHelper.init(app)
        // Both flags are set by hand for a known start; while inMessageActivity is true, a type 2
        // push must leave the badge flag false.
        UmengHelper.showMessageBadge = false
        UmengHelper.inMessageActivity = true
        push(JSONObject().put("pushType", "2"))
        // Push handling is posted to the main looper, so the looper is drained before the flag is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(UmengHelper.showMessageBadge)
        UmengHelper.inMessageActivity = false
        push(null) // a push without data is shown but sets nothing
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(UmengHelper.showMessageBadge)
        push(JSONObject().put("pushType", "2"))
        // Outside the message screen, a type 2 push sets the flag and makes the badge on
        // MainActivity visible, asynchronously.
        waitFor { UmengHelper.showMessageBadge && badge.visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.messageBtn).performClick()
        // Opening messages clears the flag and hides the badge, as well as starting
        // MessageActivity.
        assertFalse(UmengHelper.showMessageBadge)
        assertEquals(View.GONE, badge.visibility)
        assertEquals(MessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun eventsAreRecordedWithAToastWhenLogging() {
        // With logging off, the event is still recorded but no toast appears.
        BaseValue.save("key_show_log", false)
        app.UMengEvent("a")
        // MobclickAgent.events keeps each event as an id paired with its map, null when no map was
        // passed.
        assertEquals("a" to null, MobclickAgent.events.last())
        assertNull(ShadowToast.getLatestToast())
        BaseValue.save("key_show_log", true)
        app.UMengEvent("b", mapOf("k" to "v"))
        assertEquals("b" to mapOf("k" to "v"), MobclickAgent.events.last())
        // The toast shows the event id and the map in its toString form.
        assertEquals("埋点：eventId:b map:{k=v}", ShadowToast.getTextOfLatestToast())
    }
}
