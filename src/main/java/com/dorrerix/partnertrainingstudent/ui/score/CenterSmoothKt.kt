/*
 * Smooth-scrolls so the item at position ends up centered; nothing happens when no layout manager
 * is set.
 */
@file:JvmName("CenterSmoothKt")

package com.dorrerix.partnertrainingstudent.ui.score

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothToPositionCenter(position: Int) {
    val linearSmoothScroller = CenterSmooth(context)
    linearSmoothScroller.targetPosition = position
    layoutManager?.startSmoothScroll(linearSmoothScroller)
}
