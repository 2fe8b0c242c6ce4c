/*
 * Home-screen row for one CourseRecordEntity that shows the start time and the teacher's avatar
 * and name, plus one action button. setData decides the button's label, colours, background and
 * destination from isUnread. An unread record gets a bordered button that opens the record detail
 * screen. Otherwise a filled button with white text opens the course detail screen. Each path logs
 * its own analytics event.
 */
package com.dorrerix.partnertrainingstudent.ui.home.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import coil.transform.CircleCropTransformation
import com.dorrerix.base.utils.toColor
import com.dorrerix.base.utils.toDateStr
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.CourseRecordEntity
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordDetailActivity
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import kotlinx.android.synthetic.main.item_home_teacher_item.view.*

class HomeTeacherItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating into this before any setData call is what makes tvTime, ivAvatar, tvName and
        // tvBtn available.
        View.inflate(context, R.layout.item_home_teacher_item, this)
    }

    fun setData(recordEntity: CourseRecordEntity, isUnread: Boolean) {
        // Formats the start time to minute precision on a 24-hour clock.
        tvTime.text = recordEntity.startTime.toDateStr("yyyy-MM-dd HH:mm")
        ivAvatar.load(recordEntity.teacherDTO.avatar) {
            transformations(CircleCropTransformation())
        }
        tvName.text = recordEntity.teacherDTO.name
        // Both branches set the text, text colour, background and listener together. A reused view
        // bound again with the opposite flag therefore keeps no styling or click target from its
        // previous bind.
        if (isUnread) {
            tvBtn.text = "查看详情"
            tvBtn.setTextColor("#4B4F5A".toColor())
            tvBtn.setBackgroundResource(R.drawable.small_border_btn_bg)
            tvBtn.setSafeOnClickListener {
                // Only the id is passed on, and the other branch passes the same id to a different
                // screen.
                CourseRecordDetailActivity.launch(context, recordEntity.id)
                UMengEvent(context, "home-classdetail")
            }
        } else {
            tvBtn.text = "上课准备"
            tvBtn.setTextColor(Color.WHITE)
            tvBtn.setBackgroundResource(R.drawable.small_btn_bg)
            tvBtn.setSafeOnClickListener {
                CourseDetailActivity.launch(context, recordEntity.id)
                UMengEvent(context, "home-goclassroom")
            }
        }
    }
}
