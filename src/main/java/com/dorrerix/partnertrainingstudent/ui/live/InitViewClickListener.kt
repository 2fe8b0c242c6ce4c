/*
 * On a click, asks for confirmation in a dialog. Only the dialog's confirm action,
 * InitViewLeaveAction, actually leaves the screen.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import android.view.View
import com.dorrerix.partnertrainingstudent.view.MyConfirmDialog

class InitViewClickListener(val activity: LiveActivity) : Function1<View, Unit> {
    override fun invoke(view: View) {
        MyConfirmDialog(activity, "确认离开？", clickConfirm = InitViewLeaveAction(this)).show()
    }

}
