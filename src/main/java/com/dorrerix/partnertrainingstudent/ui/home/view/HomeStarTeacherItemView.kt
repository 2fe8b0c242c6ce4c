/*
 * Home-screen card that inflates its own layout into itself and is filled by setData with one
 * TeacherEntity, showing the name, a circle-cropped avatar and the teacher's tag list. A tap
 * anywhere on the card opens the teacher introduction screen for that entity and records an
 * analytics event. setData must run after construction, since the child views only exist once init
 * has inflated them.
 */
package com.dorrerix.partnertrainingstudent.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import coil.load
import coil.transform.CircleCropTransformation
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.ui.course.TeacherIntroduceActivity
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import kotlinx.android.synthetic.main.item_home_star_teacher_item.view.*

class HomeStarTeacherItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Passing this as the root attaches the layout's children directly to this view, which is
        // what lets the synthetic lookups such as tvName resolve.
        View.inflate(context, R.layout.item_home_star_teacher_item, this)
    }

    fun setData(entity: TeacherEntity) {
        // Appends a fixed title suffix to the raw name rather than showing it bare.
        tvName.text = "${entity.name}老师"
        ivAvatar.load(entity.avatar){
            transformations(CircleCropTransformation())
        }
        tagLayout.setData(entity.teacherTagList)
        // The listener is set on the whole card, not on a child view.
        setSafeOnClickListener {
            TeacherIntroduceActivity.launch(context,entity,"teacherdetail")
            UMengEvent(context, "home-starteacher")
        }
    }
}
