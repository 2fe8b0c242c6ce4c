/*
 * Opens WebViewActivity on the class-guide page and drives its JavaScript bridge the way the
 * page's buttons would. The test takes the WVJBWebView as the first child of the content frame and
 * confirms it loaded the URL from the intent. It then calls the orderClass and inviteTeacher
 * handlers through the interface registered as WebViewJavascriptBridge, and checks the activity or
 * share that each call starts.
 */
package com.dorrerix.partnertrainingstudent.main

import android.content.Intent
import android.view.ViewGroup
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.waitFor
import com.dorrerix.webview.WVJBWebView
import com.dorrerix.wechat.WXShare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun pageCallsInviteTeacherAndOrderClass() {
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_WEB_URL, H5.HOW_CLASS)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The web view is found as the content frame's first child, not by id.
        val web = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WVJBWebView
        assertEquals(H5.HOW_CLASS, shadowOf(web).lastLoadedUrl)
        // Reading the page itself confirms it really calls orderClass, so the handler name used
        // below matches what the page sends.
        assertTrue(URL(H5.HOW_CLASS).readText().contains("callHandler('orderClass'"))

        // what the page's buttons call
        val bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge") as WVJBWebView.Bridge
        bridge.callHandler("orderClass", "")
        // The handler starts the booking screen asynchronously, so the test waits until an intent
        // is queued.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(AppointClassActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        bridge.callHandler("inviteTeacher", "")
        // inviteTeacher shares a web page through WXShare; the test waits until the latest share
        // points at the invite URL.
        waitFor { WXShare.shares.lastOrNull()?.webPageUrl == H5.INVITE_TEACHER_URL }
    }
}
