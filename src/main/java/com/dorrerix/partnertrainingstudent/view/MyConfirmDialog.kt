/*
 * A confirmation dialog whose message, button labels, text gravity and cancel visibility are fixed
 * at construction and applied when the dialog is created. Each button closes the dialog and then
 * runs its own callback.
 */
package com.dorrerix.partnertrainingstudent.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R

class MyConfirmDialog(
    context: Context,
    private val title: String,
    private val confirmStr: String = "确定",
    private val cancelStr: String = "取消",
    private val hasCancel: Boolean = true,
    private val gravity: Int = Gravity.CENTER,
    private val clickCancel: () -> Unit = {},
    private val clickConfirm: () -> Unit = {},
) : Dialog(context, R.style.tips_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set first, because the lookups below need these ids to exist in
        // it.
        setContentView(R.layout.dialog_common_confirm)
        findViewById<AppCompatTextView>(R.id.tv_content).text = title
        findViewById<AppCompatTextView>(R.id.tv_content).gravity = gravity
        findViewById<TextView>(R.id.tv_confirm).text = confirmStr
        findViewById<TextView>(R.id.tv_cancel).text = cancelStr
        // Dismissal comes first, so the callback runs after the dialog has been asked to close.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            clickCancel()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            clickConfirm()
        }
        // When hasCancel is false, only the confirm button stays shown, even though the cancel
        // text is still set.
        if (hasCancel) {
            findViewById<TextView>(R.id.tv_cancel).visible()
        }else{
            findViewById<TextView>(R.id.tv_cancel).gone()
        }
    }
}
