package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL
import kotlin.math.absoluteValue

// Parent layout for an AndroidView that solves the gesture conflict
// with parent ViewPager scrolling
class NestedScrollableHost : FrameLayout {
    constructor(context: Context) : super(context) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private var touchSlop = 0
    private var initialX = 0f
    private var initialY = 0f
    /**
     * Walks up the parent chain to the nearest ViewPager2. Without one the handler returns at once
     * and touches pass through unchanged.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    /**
     * The handler only sets the parent's disallow flag. This view's own intercept result is always
     * the FrameLayout default.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = handleInterceptTouchEvent(ev)
        .let { super.onInterceptTouchEvent(ev) }

    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        val orientation = parentViewPager?.orientation ?: return

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        // Claims the gesture on touch-down so the pager cannot take it before a direction is
        // known.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Save initial touch
            initialX = ev.x
            initialY = ev.y
            // Disallow parent to intercept, but allow immediate children
            parent.requestDisallowInterceptTouchEvent(true)

        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            val dx = ev.x - initialX
            val dy = ev.y - initialY
            val isVpHorizontal = orientation == ORIENTATION_HORIZONTAL

            // Get movement direction as positive value
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

            // Check if child can scroll in the initial direction
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Allow parent ViewPager to intercept during perpendicular swipes
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Allow child to handle this gesture if it can scroll that way
                    val touchSlopDirection = if (isVpHorizontal) dx else dy
                    if (canChildScroll(orientation, touchSlopDirection)) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean { // 滑动方向
        return true
    }
}
