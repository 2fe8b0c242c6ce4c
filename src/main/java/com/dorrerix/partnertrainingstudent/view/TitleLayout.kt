/*
 * Title bar that inflates its own layout and lets callers set the title and the back-icon action
 * through init.
 */
package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrerix.partnertrainingstudent.R

/**
 * 标题栏
 */
class TitleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Runs at construction, so tvTitle and ivBack exist before init looks them up.
        View.inflate(context, R.layout.title_layout, this)
    }

    /**
     * Without leftClick the back icon does nothing when tapped.
     */
    fun init(title: String, leftClick: () -> Unit = {}) {
        this.findViewById<TextView>(R.id.tvTitle).text = title
        this.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            leftClick()
        }
    }
}
