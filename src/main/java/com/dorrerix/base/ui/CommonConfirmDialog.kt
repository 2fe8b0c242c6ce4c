/*
 * AlertDialog with a message and two buttons; AlertDialog closes on either button, and only the
 * positive one also runs comfirm.
 */
package com.dorrerix.base.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * 通用确认弹窗
 */
class CommonConfirmDialog(
    context: Context,
    content: String,
    confirmText: String,
    cancelText: String,
    comfirm: () -> Unit = {}
) : AlertDialog(context) {
    init {
        setMessage(content)
        setButton(BUTTON_POSITIVE, confirmText) { _, _ -> comfirm() }
        setButton(BUTTON_NEGATIVE, cancelText) { _, _ -> }
    }
}
