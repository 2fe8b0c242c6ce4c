/*
 * Makes a floating container that the user can drag around inside its parent and that inflates its
 * own child layout on creation. A tap with almost no movement runs the click callback. A drag
 * snaps the view on release to the nearer left or right side, kept skewInt away from that side,
 * then stores the new spot in RelativeLayout params and calls onMove. The touch listener exists
 * only after init is called. The four coordinate fields carry raw screen positions from one event
 * of a gesture to the next.
 */
package com.dorrerix.partnertrainingstudent.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.dorrerix.partnertrainingstudent.R

class VideoContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
 
    /**
     * Previous event's raw position, so each move shifts the view only by the distance since the
     * last event.
     */
    var lastX = 0f
    var lastY = 0f
    /**
     * Raw position at ACTION_DOWN, compared on release to tell a tap from a drag.
     */
    var startX = 0f
    var startY = 0f
    var skewInt = 0
 
    init {
        inflate(context, R.layout.video_container_layout, this)
    }
   fun init(skew: Int, onClick:()-> Unit,onMove:()->Unit) {
        skewInt = skew
       setOnTouchListener { v, event ->
           val x = event.rawX
           val y = event.rawY
           when (event.action) {
               MotionEvent.ACTION_DOWN -> {
                   lastX = x
                   lastY = y
                   startX = x
                   startY = y
               }
               MotionEvent.ACTION_MOVE -> {
                   val dx = x - lastX
                   val dy = y - lastY
                   // The move applies only if every edge stays strictly inside the parent. A
                   // blocked step is still absorbed by updating lastX and lastY below, so it is
                   // dropped rather than carried over.
                   if (left + dx.toInt() > (parent as ViewGroup).left && top + dy.toInt() > 0 && right + dx.toInt() < (parent as ViewGroup).right && bottom + dy.toInt() < 0 + (parent as ViewGroup).height
                   ) {
                       layout(
                           left + dx.toInt(),
                           top + dy.toInt(),
                           right + dx.toInt(),
                           bottom + dy.toInt()
                       )
                   }
                   lastX = x
                   lastY = y
               }
               MotionEvent.ACTION_UP -> {
                   // For example, a release 1 px from the down point counts as a tap, and 2 px
                   // counts as a drag.
                   if (Math.abs(x - startX) < 1.5 && Math.abs(y - startY) < 1.5) {
                       onClick()
                   } else {
                       // 松手后吸附到较近的一侧，并与边框保持 skewInt 的距离
                       if ((left + right) / 2 > (parent as ViewGroup).width / 2) {
                           //right
                           layout((parent as ViewGroup).width - width - skewInt, top, (parent as ViewGroup).width - skewInt, bottom)
                       } else {
                           // With parent width 1080, view width 300 and skewInt 20, a center at
                           // 700 is past 540 and goes to 760..1060. Otherwise the view goes to
                           // 20..320.
                           layout(0 + skewInt, top, width + skewInt, bottom)
                       }
                       // This requires the parent to use RelativeLayout params, or the cast
                       // throws. The margins keep the snapped spot when the next layout pass would
                       // otherwise reset a position set only by layout().
                       var layoutParams = layoutParams as RelativeLayout.LayoutParams
                       layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                       layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                       // 设置左、上边距
                       layoutParams.leftMargin = left
                       layoutParams.topMargin = top

                       setLayoutParams(layoutParams)
                       onMove()
                   }
               }
           }
           // Every event is consumed, so this view receives the whole gesture.
           true
       }
    }

}
