/*
 * Drives the mine tab and the screens it opens under Robolectric, after the shared login() helper
 * has signed in a student. mineTab builds MainActivity and switches to the tab. It checks the
 * header, then checks that each entry starts the right activity, read from the shadow's
 * started-activity queue. accountSetting and about start their activities directly. All three
 * tests read state from UserUtil, BaseValue and StandInServer, so login() must run before each one
 * for the session, token and cached user to exist.
 */
package com.dorrerix.partnertrainingstudent.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.event.ChangeUserInfoEvent
import com.dorrerix.partnertrainingstudent.ui.LoginActivity
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.ui.mine.AboutActivity
import com.dorrerix.partnertrainingstudent.ui.mine.AccountSettingActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordActivity
import com.dorrerix.partnertrainingstudent.ui.mine.MineFragment
import com.dorrerix.partnertrainingstudent.ui.mine.MyTeacherActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * Runs before every test so each starts logged in; accountSetting depends on it for the
     * session it later expects to be removed.
     */
    @Before
    fun setUp() = login()

    /** the header shows the student, follows a profile change, and every entry opens its screen. */
    @Test
    fun mineTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tabMine).performClick()
        // The fragment is added and inflated only after the tab click is processed, so the test
        // waits for a MineFragment with a view before requireView() can succeed.
        waitFor { activity.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        val mine = activity.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        // Both header values come from the user that login() stored, with the mobile number shown
        // masked rather than in full.
        assertEquals("林小雨", mine.findViewById<TextView>(R.id.tvName).text)
        assertEquals("138 **** 0002", mine.findViewById<TextView>(R.id.tvMobile).text)
        // Saves a copy that differs only in its name, then posts ChangeUserInfoEvent; the check
        // right after the post has no wait, so the fragment must refresh within post() itself.
        UserUtil.saveUser(UserUtil.getUser()!!.copy(name = "林小雪"))
        EventBus.getDefault().post(ChangeUserInfoEvent())
        assertEquals("林小雪", mine.findViewById<TextView>(R.id.tvName).text)

        // nextStartedActivity removes the intent it returns, so each loop pass sees only what its
        // own click started; both the info row and the avatar lead to InfoActivity.
        mapOf(
            R.id.infoLayout to InfoActivity::class, R.id.ivAvatar to InfoActivity::class,
            R.id.myTeacherLayout to MyTeacherActivity::class, R.id.courseRecordLayout to CourseRecordActivity::class,
            R.id.accountLayout to AccountSettingActivity::class, R.id.feedbackLayout to WebViewActivity::class,
            R.id.aboutLayout to AboutActivity::class,
        ).forEach { (id, screen) ->
            mine.findViewById<View>(id).performClick()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(screen.java.name, next.component!!.className)
            // Only the info screen is expected to carry the from-mine flag and only the feedback
            // page a URL, so the extra checks are keyed on the target class.
            if (screen == InfoActivity::class) assertTrue(next.getBooleanExtra(InfoActivity.EXTRA_IS_FROM_MINE, false))
            if (screen == WebViewActivity::class) assertEquals(H5.FEEDBACK_URL, next.getStringExtra(WebViewActivity.EXTRA_WEB_URL))
        }
    }

    /** the number shows masked, leads to changing it, and logging out ends the session on both sides. */
    @Test
    fun accountSetting() {
        val activity = Robolectric.buildActivity(AccountSettingActivity::class.java).setup().get()
        assertEquals("138 **** 0002", activity.findViewById<TextView>(R.id.tvMobile).text)
        activity.findViewById<View>(R.id.mobileLayout).performClick()
        // The mobile row's target is checked only for the from-mine flag, under its literal key
        // rather than a constant, and not by class.
        assertTrue(shadowOf(activity).nextStartedActivity.getBooleanExtra("extra_is_from_mine", false))

        activity.findViewById<View>(R.id.logoutBtn).performClick()
        // Logout reaches the server before the login screen starts, so the test waits until an
        // intent is queued before taking it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK makes login replace the whole task instead of sitting above the
        // main screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Logout must end the server session and also clear the local state: the token becomes an
        // empty string, not null, and the cached user becomes null.
        assertFalse(StandInServer.sessions.containsKey("t1002"))
        assertEquals("", BaseValue.token)
        assertNull(UserUtil.getUser())
    }

    /** name and version, and both agreements open as pages. */
    @Test
    fun about() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("陪练学生端 V1.0.0", activity.findViewById<TextView>(R.id.tvAppName).text)
        activity.findViewById<View>(R.id.userAgreementLayout).performClick()
        // Each nextStartedActivity call consumes its intent, so the second read gets the privacy
        // page rather than the user agreement again.
        assertEquals("https://docs.example/s/user-agreement", shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_WEB_URL))
        activity.findViewById<View>(R.id.privacyAgreementLayout).performClick()
        assertEquals("https://docs.example/s/privacy-policy", shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_WEB_URL))
    }
}
