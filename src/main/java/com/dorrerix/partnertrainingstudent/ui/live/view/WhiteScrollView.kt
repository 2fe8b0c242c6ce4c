/*
 * Detects horizontal swipes on a plain View. It records where the finger went down, tracks the
 * latest position on each move, and on release calls onLeft for a rightward swipe longer than 40
 * px or onRight for a leftward one. Nothing is detected until init attaches the listener.
 */
package com.dorrerix.partnertrainingstudent.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class WhiteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var posX = 0f
    var posY = 0f
    var curPosX = 0f
    var curPosY = 0f

    fun init(onLeft:()->Unit, onRight:()->Unit) {
        this.setOnTouchListener(OnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The current position starts here too, so a tap without moves is no swipe.
                    posX = event.x
                    posY = event.y
                    curPosX = event.x
                    curPosY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // The test uses the last MOVE position, not the UP event's own position. For
                    // example, down at x=100 and last move at 150 gives 50, which is over 40, so
                    // onLeft runs. A distance of exactly 40 triggers neither callback.
                    if (curPosX - posX > 0 && abs(curPosX - posX) > 40) {
                        //手指向右滑动
                        onLeft()
                    } else if (curPosX - posX < 0 && abs(curPosX - posX) > 40) {
                        //手指向左滑动
                        onRight()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    curPosX = event.x
                    curPosY = event.y
                }
            }
            // Returning true keeps the MOVE and UP events coming to this view.
            true
        })
    }
}
