package com.dorrerix.partnertrainingstudent.ui.score

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class GallerySnapHelper(
    val setPosition: (Int) -> Unit
) : PagerSnapHelper() {
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY).apply {
            // NO_POSITION means no snap target. The callback gets the target minus one, so target 0 reports
            // -1.
            if (this > RecyclerView.NO_POSITION) {
                setPosition(this-1)
            }
        }
    }
}
