/*
 * A text view styled in its constructor as a tag chip, with a background drawable, a fixed text
 * colour, and text size and padding taken from dimension resources.
 */
package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.dorrerix.base.utils.toColor
import com.dorrerix.partnertrainingstudent.R

class TeacherTagView : AppCompatTextView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundResource(R.drawable.teacher_tag_bg)
        setTextColor("#56C4F2".toColor())
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.dp10))
        // toInt truncates, so if dp2 resolves to 5.25px the padding becomes 5px.
        val padding = resources.getDimension(R.dimen.dp2).toInt()
        setPadding(padding, padding, padding, padding)
    }
}
