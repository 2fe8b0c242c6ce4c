/*
 * Runs on the UI thread. It calls gone() on the cl_anima container and stops any animation running
 * on its iv_anima_bg background image.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrerix.base.utils.gone
import com.dorrerix.partnertrainingstudent.R

class InitAnimaHideRunnable(private val outer: InitAnimaRunnable) : Runnable {
    override fun run() {
        outer.activity.findViewById<ConstraintLayout>(R.id.cl_anima).gone()
        outer.activity.findViewById<ImageView>(R.id.iv_anima_bg).clearAnimation()
    }
}
