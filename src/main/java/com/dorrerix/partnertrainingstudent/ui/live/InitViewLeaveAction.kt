/*
 * Reports the "classroom-leave" event through UMengEvent first, then finishes the activity held by
 * the click listener.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent

class InitViewLeaveAction(private val outer: InitViewClickListener) : () -> Unit {
    override fun invoke() {
        UMengEvent(outer.activity, "classroom-leave")
        outer.activity.finish()
    }
}
