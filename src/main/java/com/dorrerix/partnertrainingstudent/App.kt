package com.dorrerix.partnertrainingstudent

import android.app.Application
import com.dorrerix.base.BaseValue
import com.dorrerix.base.ui.PrivacyAgreementDialog
import com.dorrerix.partnertrainingstudent.utils.umeng.UmengHelper
import timber.log.Timber

/** Sets up at start what the app needs: settings, logging and push; analytics once the privacy agreement was given. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        BaseValue.init(this)
        if (BaseValue.showLog) {
            Timber.plant(Timber.DebugTree())
        }
        UmengHelper.preInit(this)
        if (PrivacyAgreementDialog.showPrivacy()) {
            UmengHelper.init(this)
        }
    }
}
