/*
 * Hides the soft keyboard through InputMethodManager.hideSoftInputFromWindow. The Activity version
 * uses the focused view's window token, or with no focus a new unattached View, whose token is
 * null.
 */
package com.dorrerix.base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 关闭键盘
 */
fun Activity.closeKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        (currentFocus ?: View(this)).windowToken,
        0
    )
}

/**
 * The flag 0 hides the keyboard whether it was opened explicitly or implicitly. The given view
 * must be attached to supply a window token.
 */
object KeyboardUtil {

    /**
     * 关闭键盘
     */
    fun closeKeybord(view: View, context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
