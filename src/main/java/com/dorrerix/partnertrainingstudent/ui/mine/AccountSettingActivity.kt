/*
 * Shows account settings. The mobile row opens LoginActivity marked as coming from this screen.
 * The logout button sends a logout request in a coroutine tied to this activity's lifecycle and
 * then performs the local logout. The masked mobile number is read in onResume, so a number
 * changed in LoginActivity shows on return.
 */
package com.dorrerix.partnertrainingstudent.ui.mine

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toSecretMobile
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.ui.LoginActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.logout
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import kotlinx.android.synthetic.main.activity_account_setting.*

class AccountSettingActivity : BaseActivity(R.layout.activity_account_setting) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("账号设置")

        mobileLayout.setSafeOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java).apply {
                // This flag tells LoginActivity that it was opened from this screen rather than as
                // the normal login.
                putExtra(LoginActivity.EXTRA_IS_FROM_MINE, true)
            })
        }
        logoutBtn.setSafeOnClickListener {
            lifecycleScope.launchSafe {
                // The local logout runs only after this call returns without throwing, since the
                // two steps are sequential in the coroutine.
                Network.postOnly("/logout")
                this@AccountSettingActivity.logout()
            }
        }

        UMengEvent(this, "my-account")
    }

    override fun onResume() {
        super.onResume()
        // When there is no stored user, the label keeps whatever text it already had.
        UserUtil.getUser()?.let {
            tvMobile.text = it.mobile.toSecretMobile()
        }
    }
}
