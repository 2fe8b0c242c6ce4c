/*
 * Starts SplashActivity the way the launcher does and follows where it routes. On a first start it
 * must show PrivacyAgreementDialog, whose links open web pages. Agreeing records consent,
 * registers push and opens login; disagreeing closes the app. Once consent is stored, the saved
 * token and cached user decide between MainActivity, InfoActivity and LoginActivity. Each test
 * reads the next started intent through the activity's shadow, one navigation at a time.
 */
package com.dorrerix.partnertrainingstudent.start

import android.content.Intent
import android.os.Looper
import android.view.View
import com.dorrerix.base.BaseValue
import com.dorrerix.base.ui.PrivacyAgreementDialog
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.StudentEntity
import com.dorrerix.partnertrainingstudent.ui.LoginActivity
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.SplashActivity
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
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

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** SplashActivity as the launcher starts it. */
    private fun start(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        // Resolving the manifest's launch intent also proves that SplashActivity is the launcher
        // entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun next(activity: SplashActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun firstStartAsksForPrivacyAgreementThenOpensLogin() {
        val activity = start()
        // With no stored consent, the dialog is shown during creation, so it is the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.tvUserAgreement).performClick()
        // Each link click starts a web page while the dialog stays up; the intent is consumed by
        // next().
        assertEquals(WebViewActivity::class.java.name, next(activity)!!.component!!.className)
        dialog.findViewById<View>(R.id.tvPrivacyAgreement).performClick()
        assertTrue(next(activity)!!.getStringExtra(WebViewActivity.EXTRA_WEB_URL)!!.endsWith("privacy-policy"))

        dialog.findViewById<View>(R.id.btnAgree).performClick()
        // Agreeing stores the flag that showPrivacy reads, which later starts use to skip the
        // dialog.
        assertTrue(PrivacyAgreementDialog.showPrivacy())
        // Push registration and the move to login run on the main looper, so the looper is drained
        // before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // Push was registered through the stand-in, which answers with a device token.
        assertTrue(BaseValue.pushToken.isNotEmpty())
        val login = next(activity)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("launch", login.getStringExtra("umeng_path"))
        assertTrue(activity.isFinishing)

        // A second start skips the dialog.
        val again = start()
        // The first start's dialog was dismissed and the second start shows none, so the latest
        // dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(LoginActivity::class.java.name, next(again)!!.component!!.className)
    }

    @Test
    fun disagreeClosesTheApp() {
        val activity = start()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDisagree).performClick()
        // Disagreeing finishes without starting any activity and leaves the consent flag false.
        assertTrue(activity.isFinishing)
        assertNull(next(activity))
        assertFalse(PrivacyAgreementDialog.showPrivacy())
    }

    @Test
    fun routesByStoredTokenAndProfile() {
        // Sets consent directly so the dialog is skipped and only the routing is tested.
        BaseValue.save("key_privacy_agreed", true)
        BaseValue.saveToken("token")
        UserUtil.saveUser(StudentEntity(name = "Lin", complete = true))
        // A token plus a complete profile routes to MainActivity, an incomplete profile to
        // InfoActivity, and an empty token to login whatever user is cached.
        assertEquals(MainActivity::class.java.name, next(start())!!.component!!.className)

        UserUtil.saveUser(StudentEntity(name = "Lin", complete = false))
        assertEquals(InfoActivity::class.java.name, next(start())!!.component!!.className)

        BaseValue.saveToken("")
        assertEquals(LoginActivity::class.java.name, next(start())!!.component!!.className)
    }
}
