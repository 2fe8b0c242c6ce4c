package com.dorrerix.partnertrainingstudent.view

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Reports the position the snap helper settles on: with type 1 once scrolling stops, with any other
 * type as soon as the snapped view changes while scrolling. notifyOnInit reports the first position
 * as well; without it the list is taken to start at position 0.
 */
class SnapPagerScrollListener(
    private val snapHelper: SnapHelper,
    private val type: Int,
    notifyOnInit: Boolean,
    private val listener: OnChangeListener,
) : RecyclerView.OnScrollListener() {

    fun interface OnChangeListener {
        fun onSnapped(position: Int)
    }

    private var snapPosition = if (notifyOnInit) RecyclerView.NO_POSITION else 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (type != 1 || snapPosition == RecyclerView.NO_POSITION) notifyIfChanged(recyclerView)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (type == 1 && newState == RecyclerView.SCROLL_STATE_IDLE) notifyIfChanged(recyclerView)
    }

    private fun notifyIfChanged(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        val view = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(view)
        if (position != snapPosition) {
            snapPosition = position
            listener.onSnapped(position)
        }
    }
}
