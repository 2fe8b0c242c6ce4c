package com.dorrerix.partnertrainingstudent.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Resizes rec to the measured height of view once it has been laid out
fun updateRecHeightForChild(view: View, rec: RecyclerView) {
    // Posted so that view.width has been set by layout. Height is measured unconstrained to get
    // the full content height.
    view.post {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        if (rec.layoutParams.height != view.measuredHeight) {
            rec.layoutParams.height = view.measuredHeight
            // Reassigning layoutParams triggers a relayout, and the check above skips it when the
            // height is unchanged.
            rec.layoutParams = rec.layoutParams
        }
    }
}
