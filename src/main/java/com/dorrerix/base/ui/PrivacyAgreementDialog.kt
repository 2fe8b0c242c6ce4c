/*
 * Shows the privacy agreement until the user agrees: showPrivacy reads the saved flag, and the
 * agree button stores it before closing. Set appName before show(), because onCreate reads it into
 * the title; the click callbacks are looked up only when clicked. Back and outside touches cannot
 * cancel the dialog, so it closes only through agree or disagree.
 */
package com.dorrerix.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R

/**
 * 隐私协议弹窗，同意后记下，不再弹出
 */
class PrivacyAgreementDialog(context: Context) : Dialog(context, R.style.tips_dialog) {

    companion object {
        private const val KEY_PRIVACY_AGREED = "key_privacy_agreed"

        /**
         * 用户已同意隐私协议时为true
         */
        fun showPrivacy(): Boolean = BaseValue[KEY_PRIVACY_AGREED, false]
    }

    var appName = ""
    var clickUserAgreement: () -> Unit = {}
    var clickPrivacyAgreement: () -> Unit = {}
    var disagree: () -> Unit = {}
    var agree: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_agreement)
        setCancelable(false)
        findViewById<TextView>(R.id.tvPrivacyTitle).text = context.getString(R.string.privacy_title, appName)
        findViewById<TextView>(R.id.tvUserAgreement).setSafeOnClickListener { clickUserAgreement() }
        findViewById<TextView>(R.id.tvPrivacyAgreement).setSafeOnClickListener { clickPrivacyAgreement() }
        findViewById<TextView>(R.id.btnDisagree).setSafeOnClickListener {
            dismiss()
            disagree()
        }
        findViewById<TextView>(R.id.btnAgree).setSafeOnClickListener {
            // Saved before dismiss() and agree(), so showPrivacy already returns true when the
            // agree callback runs.
            BaseValue.save(KEY_PRIVACY_AGREED, true)
            dismiss()
            agree()
        }
    }
}
