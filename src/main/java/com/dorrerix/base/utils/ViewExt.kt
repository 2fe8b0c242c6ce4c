/*
 * View extensions for debounced clicks, visibility, size and margins.
 */
package com.dorrerix.base.utils

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop

/**
 * 防重复点击：间隔interval毫秒内的再次点击不响应
 */
fun View.setSafeOnClickListener(interval: Long = 500, onSafeClick: (View) -> Unit) {
    // Starting at -interval lets the first click pass. With the default 500, clicks at 1000, 1300
    // and 1600 ms fire, are skipped and fire.
    var lastTime = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastTime >= interval) {
            lastTime = now
            onSafeClick(it)
        }
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.inVisible() {
    visibility = View.INVISIBLE
}

/**
 * true显示，false隐藏（GONE）
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setHeight(height: Int) {
    // Reassigning layoutParams makes the view request a new layout; the view must already have
    // layout params.
    layoutParams = layoutParams.apply { this.height = height }
}

fun View.setWidth(width: Int) {
    layoutParams = layoutParams.apply { this.width = width }
}

/**
 * 设置外边距，未传的保持不变
 */
fun View.setMargins(
    left: Int = marginLeft,
    top: Int = marginTop,
    right: Int = marginRight,
    bottom: Int = marginBottom
) {
    // Throws ClassCastException when the view's params carry no margins.
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(left, top, right, bottom)
    }
}
