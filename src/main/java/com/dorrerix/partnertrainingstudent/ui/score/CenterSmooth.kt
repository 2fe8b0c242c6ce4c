/*
 * Smooth scroller whose vertical and horizontal snap preferences both resolve to center, so
 * calculateDtToFit returns the shift that puts a target view's midpoint on the midpoint of the
 * scroll box.
 */
package com.dorrerix.partnertrainingstudent.ui.score

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class CenterSmooth(context: Context) :
    LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_CENTER
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_CENTER
    }

    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        return when (snapPreference) {
            SNAP_TO_START -> boxStart - viewStart
            SNAP_TO_END -> boxEnd - viewEnd
            // Example: box 0..1000 and view 100..300 give 500 - 200 = 300, so the view is moved to
            // span 400..600.
            SNAP_TO_CENTER -> (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
            SNAP_TO_ANY -> if (boxStart - viewStart > 0) {
                (boxStart - viewStart)
            } else if (boxEnd - viewEnd < 0) {
                (boxEnd - viewEnd)
            } else {
                0
            }
            else -> throw IllegalArgumentException("snap preference should be one of the constants defined in SmoothScroller, starting with SNAP_")
        }
    }

    companion object {
        const val SNAP_TO_CENTER = 2
    }
}
