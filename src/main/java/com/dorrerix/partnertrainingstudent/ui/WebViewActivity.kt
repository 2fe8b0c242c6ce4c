/*
 * Hosts a web page in its own screen. launch passes only the URL as a string extra; onCreate reads
 * it back and hands it, with the extra key, to a WebViewManager subclass. The subclass answers the
 * page's bridge calls: "inviteTeacher" calls wxInviteShare with the invite-teacher URL,
 * "orderClass" opens AppointClassActivity, and exit hides the keyboard and closes the screen.
 */
package com.dorrerix.partnertrainingstudent.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.base.utils.closeKeyboard
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.utils.wxInviteShare
import com.dorrerix.webview.WVJBWebView
import com.dorrerix.webview.WebViewManager

class WebViewActivity : BaseActivity() {

    companion object {
        const val EXTRA_WEB_URL = "extra_web_url"

        /**
         * Any Context can start it; the URL is the only thing carried, stored under EXTRA_WEB_URL.
         */
        fun launch(context: Context, url: String) {
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_WEB_URL, url)
            }.run {
                context.startActivity(this)
            }
        }
    }

    /**
     * Lazy, so the manager that captures this activity is first built inside onCreate, after
     * super.onCreate has run.
     */
    private val manager by lazy { MyWebViewManager(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string through orEmpty, so the manager always receives
        // a non-null URL.
        manager.onCreate(EXTRA_WEB_URL, intent.getStringExtra(EXTRA_WEB_URL).orEmpty())
    }

    /**
     * Declared inner so the bridge handlers and exit can call startActivity and finish on the
     * enclosing activity.
     */
    inner class MyWebViewManager(val activity: AppCompatActivity) : WebViewManager(activity) {

        override fun loginOut() {

        }

        override fun updateProfile() {

        }

        override fun doPay(payChannel: String, orderNo: String) {

        }

        override fun registerHandler(webView: WVJBWebView) {
            webView.run {
                // Both handlers ignore the data and the response callback that the page sends.
                registerHandler("inviteTeacher") { _, _ ->
                    wxInviteShare(this@WebViewActivity, H5.INVITE_TEACHER_URL)
                }
                registerHandler("orderClass") { _, _ ->
                    startActivity(
                        Intent(
                            this@WebViewActivity,
                            AppointClassActivity::class.java
                        )
                    )
                }
            }
        }

        /**
         * The superclass exit runs first, and the keyboard is hidden while the window still
         * exists, before finish closes the activity.
         */
        override fun exit() {
            super.exit()
            activity.closeKeyboard()
            finish()
        }


        override fun doShare(
            shareType: Int,
            type: Int,
            url: String,
            title: String,
            content: String,
            bitmap: String,
            activity: Activity
        ) {

        }
    }
}
