/*
 * Renders teacher tags as TeacherTagView chips positioned by the tagFlow helper from
 * teacher_tag_layout. setData chooses packed or spread horizontal chaining, then appends one chip
 * per tag.
 */
package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.TeacherTag
import kotlinx.android.synthetic.main.teacher_tag_layout.view.*

class TeacherTagLayout : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.teacher_tag_layout, this)
    }

    // Each call appends chips, and none already added are removed here.
    fun setData(tagList: List<TeacherTag>, isCenter: Boolean = false) {
        if (isCenter) {
            tagFlow.setHorizontalStyle(Flow.CHAIN_PACKED)
        } else {
            tagFlow.setHorizontalStyle(Flow.CHAIN_SPREAD)
        }
        tagList.forEach {
            val tagView = TeacherTagView(context)
            tagView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // Flow refers to its members by view id, so each chip needs a unique id before it is
            // registered.
            tagView.id = View.generateViewId()
            tagView.text = it.tagName
            // The chip must be a child of this ConstraintLayout before tagFlow can position it.
            addView(tagView)
            tagFlow.addView(tagView)
        }
    }
}
