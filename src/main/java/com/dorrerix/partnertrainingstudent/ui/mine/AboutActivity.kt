/*
 * Shows the about screen. It sets the title, shows the app name with its version, and gives two
 * rows that open web pages in WebViewActivity. It also reports an "about" analytics event each
 * time the screen is created.
 */
package com.dorrerix.partnertrainingstudent.ui.mine

import android.os.Bundle
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity(R.layout.activity_about) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("关于")

        // The text is the app name, a space, "V" and the version, so a version of 1.2 would read
        // "<name> V1.2".
        tvAppName.text="${getString(R.string.app_name)} V${BaseValue.getVersion()}"

        userAgreementLayout.setSafeOnClickListener {
            WebViewActivity.launch(this, "https://docs.example/s/user-agreement")
        }
        privacyAgreementLayout.setSafeOnClickListener {
            WebViewActivity.launch(this, "https://docs.example/s/privacy-policy")
        }

        // This runs in onCreate, so the event fires once per created activity, including after a
        // recreation.
        UMengEvent(this, "about")
    }
}
