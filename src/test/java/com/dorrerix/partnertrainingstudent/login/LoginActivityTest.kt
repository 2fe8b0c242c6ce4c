/*
 * Exercises LoginActivity's sign-in paths against TestServer, which StandInServer.stop shuts after
 * each test. On open, a dialog holding the one-key login page appears. oneKeyPage waits for it and
 * returns its view tree; from there a test either presses the one-key text or presses the send
 * button, which closes the dialog and falls back to the SMS form. Results are checked in the
 * server's sessions map through the saved token, in UserUtil's user, and in which activity, if
 * any, the login starts afterwards.
 */
package com.dorrerix.partnertrainingstudent.login

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.TestServer
import com.dorrerix.partnertrainingstudent.ui.LoginActivity
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        TestServer.start()
    }

    @After
    fun tearDown() = StandInServer.stop()

    /** Clicks again after the 500 ms guard of setSafeOnClickListener. */
    private fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
    }

    /**
     * Depth-first search for the first TextView whose text equals text, or null if none; child
     * order decides which match wins.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The one-key page that opens once the environment check passed. */
    private fun oneKeyPage(): View {
        // The dialog counts only once it is showing and its tree contains the one-key login text.
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, "本机号码一键登录") != null } == true }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun j2_loginByPhoneAndSmsCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val page = oneKeyPage()
        // Pressing tvSendBtn on the dialog page dismisses it and leaves the SMS form on the
        // activity.
        page.findViewById<View>(R.id.tvSendBtn).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val mobile = activity.findViewById<EditText>(R.id.etMobile)
        val send = activity.findViewById<TextView>(R.id.tvSendBtn)
        val captcha = activity.findViewById<EditText>(R.id.etCaptcha)
        val login = activity.findViewById<View>(R.id.loginBtn)
        // Ten digits are rejected with a toast before any code is sent.
        mobile.setText("1380000000")
        click(send)
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())

        mobile.setText("13800000001")
        click(send)
        // A successful send starts a countdown on the button, shown as 60s, and disables it.
        waitFor { send.text == "60s" }
        assertFalse(send.isEnabled)
        // Reads the code the server issued for this number, so a wrong code can be tried first.
        val code = StandInServer.data.getJSONObject("captchas").getString("13800000001")

        // Without the privacy checkbox the login stops at a toast; once it is ticked, a wrong code
        // comes back as the server's error toast.
        captcha.setText("000000")
        click(login)
        assertEquals("请勾选隐私协议", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.checkboxClickView).performClick()
        click(login)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A blank code keeps the login button disabled.
        captcha.setText(" ")
        assertFalse(login.isEnabled)

        captcha.setText(code)
        click(login)
        // The right code finishes the activity, saves a token whose session is student 1001,
        // stores the mobile, and opens InfoActivity.
        waitFor { activity.isFinishing }
        assertEquals("1001", StandInServer.sessions[BaseValue.token]!!.getString("studentId"))
        assertEquals("13800000001", UserUtil.getUser()!!.mobile)
        assertEquals(InfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun j3_oneKeyLoginWithThePhonesNumber() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // One-key login ends in a session for 13800000002 whose user is complete, and MainActivity
        // opens instead of InfoActivity.
        find(oneKeyPage(), "本机号码一键登录")!!.performClick()
        waitFor { activity.isFinishing }
        assertEquals("13800000002", StandInServer.sessions[BaseValue.token]!!.getString("mobile"))
        assertTrue(UserUtil.getUser()!!.complete)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fromAccountScreenALoginOnlyCloses() {
        // With EXTRA_IS_FROM_MINE set, a login only finishes the activity and starts nothing else.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .putExtra(LoginActivity.EXTRA_IS_FROM_MINE, true)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        find(oneKeyPage(), "本机号码一键登录")!!.performClick()
        waitFor { activity.isFinishing }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
