/*
 * Clears the stored token and student, then opens the login screen as the root of a new task, with
 * the existing back stack cleared.
 */
package com.dorrerix.partnertrainingstudent.utils

import android.content.Context
import android.content.Intent
import com.dorrerix.partnertrainingstudent.ui.LoginActivity

fun Context.logout() {
    UserUtil.logout()
    startActivity(Intent(this, LoginActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        putExtra(LoginActivity.EXTRA_UMENG_PATH, "logout")
    })
}
