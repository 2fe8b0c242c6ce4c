/*
 * Shows one teacher's profile and lets the student start a booking. launch puts a serializable
 * TeacherEntity and a "from" string into the intent. onCreate sets the status bar style, wires the
 * click listeners, and then initData copies the extras into fields and fills the views. Tapping
 * subscribe reads UserUtil.hasEntity at that moment. If the user has already booked a platform
 * course, a confirm dialog leads to the head-teacher web page. Otherwise ExperienceClassActivity
 * opens with the same teacher and "from" value.
 */
package com.dorrerix.partnertrainingstudent.ui.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import coil.load
import coil.transform.CircleCropTransformation
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.entity.GenderEnum
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.view.MyConfirmDialog
import com.dorrerix.partnertrainingstudent.view.TeacherTagLayout

class TeacherIntroduceActivity : BaseActivity(R.layout.activity_teacher_introduce) {

    companion object {
        const val EXTRA_TEACHER_ENTITY = "extra_teacher_entity"
        const val EXTRA_FROM = "extra_from"
        /**
         * The entity goes in through the Serializable extra overload, which matches the
         * getSerializableExtra cast in initData.
         */
        fun launch(context: Context, entity: TeacherEntity, from: String) {
            Intent(context, TeacherIntroduceActivity::class.java).apply {
                putExtra(EXTRA_TEACHER_ENTITY, entity)
                putExtra(EXTRA_FROM, from)
            }.run {
                context.startActivity(this)
            }
        }
    }


    /**
     * The empty default is replaced in initData and later passed unchanged to
     * ExperienceClassActivity.
     */
    var from = ""

    /**
     * A blank entity keeps the field non-null until initData replaces it with the one from the
     * intent.
     */
    var teacherEntity: TeacherEntity = TeacherEntity()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Switches the status bar to dark icons; init applies the setting.
        ImmersionBar.with(this).run {
            statusBarDarkFont(true)
            init()
        }

        // Listeners are set before initData fills the fields. This works because the click handler
        // reads teacherEntity and from when tapped, not when set.
        initView()
        initData()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setSafeOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_subscribe).setSafeOnClickListener {
            // The value may still be null, and a null holder or a flag that isn't true takes the
            // else branch to the experience-class screen.
            val hasEntity = UserUtil.hasEntity.value
            if (hasEntity?.hasAppointmentPlatformCourse == true) {
                MyConfirmDialog(
                    this,
                    title = "您已体验过课程\n请添加课程顾问解锁更多课时",
                    clickConfirm = {
                        WebViewActivity.launch(this, H5.HEAD_TEACHER)
                    }
                ).show()
            } else {
                ExperienceClassActivity.launch(this, teacherEntity,from)
            }
        }
    }

    private fun initData() {

        from = intent.getStringExtra(EXTRA_FROM).orEmpty()
        // The plain cast needs the extra that launch sets; if it is absent, the cast throws while
        // the activity is being created.
        teacherEntity = intent.getSerializableExtra(EXTRA_TEACHER_ENTITY) as TeacherEntity

        findViewById<ImageView>(R.id.iv_header).also { imageView ->
            imageView.load(teacherEntity.avatar) {
                transformations(CircleCropTransformation())
            }
        }
        // The teacher title character is appended after the name, so a name like Li shows as
        // "Li老师".
        findViewById<TextView>(R.id.tv_teacher_name).text = "${teacherEntity.name}老师"
        // Only the male value picks the male icon; any other gender value, including an unset one,
        // shows the female icon.
        if (teacherEntity.gender == GenderEnum.MALE.value) {
            findViewById<ImageView>(R.id.iv_sex).setImageResource(R.drawable.ic_male)
        } else {
            findViewById<ImageView>(R.id.iv_sex).setImageResource(R.drawable.ic_female)
        }
        findViewById<TextView>(R.id.tv_instrument).text = teacherEntity.instrumentName
        findViewById<TextView>(R.id.tv_profile).text = teacherEntity.profile
        findViewById<TeacherTagLayout>(R.id.tagLayout).setData(teacherEntity.teacherTagList, true)
    }

}
