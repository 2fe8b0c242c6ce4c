/*
 * Can be run from any thread, because it hands the hiding work to the activity's UI thread.
 */
package com.dorrerix.partnertrainingstudent.ui.live

class InitAnimaRunnable(val activity: LiveActivity) : Runnable {

    override fun run() {
        activity.runOnUiThread(InitAnimaHideRunnable(this))
    }
}
