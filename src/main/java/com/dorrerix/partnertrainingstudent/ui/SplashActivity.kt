/*
 * Gates app entry on the privacy dialog, then routes the user onward. The dialog is skipped when
 * showPrivacy() returns true. Otherwise, agreeing initialises the analytics helper and continues,
 * while disagreeing closes the activity. goNext picks login, the main screen or the info screen
 * from the stored token and user.
 */
package com.dorrerix.partnertrainingstudent.ui

import android.content.Intent
import android.os.Bundle
import com.dorrerix.base.BaseValue
import com.dorrerix.base.ui.PrivacyAgreementDialog
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UmengHelper

class SplashActivity : BaseActivity(R.layout.activity_splash) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PrivacyAgreementDialog.showPrivacy()) {
            goNext()
        } else {
            PrivacyAgreementDialog(this).apply {
                appName = getString(R.string.app_name)
                clickUserAgreement = {
                    WebViewActivity.launch(this@SplashActivity, "https://agreement.example/s/user-agreement")
                }
                clickPrivacyAgreement = {
                    WebViewActivity.launch(this@SplashActivity, "https://agreement.example/s/privacy-policy")
                }
                disagree = {
                    finish()
                }
                // Analytics are initialised only after the user agrees, and before navigation.
                agree = {
                    UmengHelper.init(context)
                    goNext()
                }
                show()
            }
        }
    }

    fun goNext() {
        val user = UserUtil.getUser()
        // An empty token or a missing user sends the user to login. Otherwise the complete flag
        // chooses between the main screen and the info form.
        if (BaseValue.token.isEmpty() || user == null) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra(LoginActivity.EXTRA_UMENG_PATH, "launch")
            startActivity(intent)
        } else if (user.complete) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, InfoActivity::class.java))
        }
        // Finishing here removes the splash screen, so pressing back on the next screen does not
        // return to it.
        finish()
    }
}
