/*
 * Drives a screen for booking an experience class: it shows the current student's profile, the
 * chosen teacher (or a placeholder when none is set), a horizontal day strip, morning, afternoon
 * and evening time grids, a choice between two durations and a booking button. Intent extras pick
 * the starting teacher and are passed to ExperienceClassViewModel. The activity observes the
 * ViewModel's LiveData to fill its adapters and views, and adapter taps go back through
 * viewModel::dayClick and viewModel::timeClick. EventBus registration spans onCreate to onDestroy,
 * so ChangeUserInfoEvent can refresh the student panel, and a successful booking posts home-page
 * and course-list refresh events.
 */
package com.dorrerix.partnertrainingstudent.ui.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.CircleCropTransformation
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toast
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.adapter.DayListAdapter
import com.dorrerix.partnertrainingstudent.adapter.TimeListAdapter
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.GenderEnum
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.event.ChangeUserInfoEvent
import com.dorrerix.partnertrainingstudent.event.CourseListEvent
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.ui.course.viewmodel.ExperienceClassViewModel
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.birthdayToAge
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.utils.yearToNum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExperienceClassActivity : BaseActivity(R.layout.activity_experience_class) {

    private val viewModel by viewModels<ExperienceClassViewModel>()

    /**
     * Entry-path tag read from EXTRA_FROM in initData; it stays empty if the extra is missing and
     * is sent only as the "path" value of the booking analytics event.
     */
    var from: String = ""

    companion object {
        const val EXTRA_TEACHER_ENTITY = "extra_teacher_entity"
        const val EXTRA_FROM = "extra_from"
        const val EXTRA_TEACHER_ID = "extra_teacher_id"

        /**
         * Accepts a null context and then does nothing; it sets no teacher extras, so initData
         * falls through to an empty TeacherEntity.
         */
        fun launch(context: Context?, from: String) {
            context?.let {
                val intent = Intent(context, ExperienceClassActivity::class.java)
                intent.putExtra(EXTRA_FROM, from)
                context.startActivity(intent)
            }
        }

        fun launch(context: Context, entity: TeacherEntity, from: String) {
            val intent = Intent(context, ExperienceClassActivity::class.java)
            intent.putExtra(EXTRA_TEACHER_ENTITY, entity)
            intent.putExtra(EXTRA_FROM, from)
            context.startActivity(intent)
        }

        fun launch(context: Context, id: String, from: String) {
            val intent = Intent(context, ExperienceClassActivity::class.java)
            intent.putExtra(EXTRA_TEACHER_ID, id)
            intent.putExtra(EXTRA_FROM, from)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any view setup so ChangeUserInfoEvent can arrive at any time;
        // onDestroy undoes it.
        EventBus.getDefault().register(this)

        initTitle("约课")
        initView()
        initObserver()
        initData()
    }

    /**
     * A teacher is chosen in this order: a serialized entity extra, then an id extra that the
     * ViewModel loads, then an empty entity, which is the same state the select-teacher button
     * sets.
     */
    private fun initData() {
        from = intent.getStringExtra(EXTRA_FROM) ?: ""

        val teacherInfo: TeacherEntity? =
            intent.getSerializableExtra(EXTRA_TEACHER_ENTITY) as TeacherEntity?
        if (teacherInfo == null) {
            val teacherId = intent.getStringExtra(EXTRA_TEACHER_ID)
            // The Elvis fallback runs when the id extra is absent; with only EXTRA_FROM, as the
            // first launch overload sends, this is the path taken.
            teacherId?.let {
                viewModel.initTeacherInfo(teacherId)
            }?: viewModel.changeTeacher(TeacherEntity())
        } else {
            viewModel.changeTeacher(teacherInfo)
        }
    }

    private fun initView() {
        setUserData()
        findViewById<RecyclerView>(R.id.rec_day).run {
            // Days scroll horizontally in one row, while each part of the day below uses a
            // 4-column grid.
            layoutManager = LinearLayoutManager(this@ExperienceClassActivity, RecyclerView.HORIZONTAL, false)
            adapter = dayListAdapter
        }

        findViewById<RecyclerView>(R.id.rec_morning).run {
            layoutManager = GridLayoutManager(this@ExperienceClassActivity, 4)
            adapter = moringAdapter
        }

        findViewById<RecyclerView>(R.id.rec_afternoon).run {
            layoutManager = GridLayoutManager(this@ExperienceClassActivity, 4)
            adapter = afterAdapter
        }

        findViewById<RecyclerView>(R.id.rec_night).run {
            layoutManager = GridLayoutManager(this@ExperienceClassActivity, 4)
            adapter = nightAdapter
        }

        findViewById<TextView>(R.id.tv_student_info_change).setSafeOnClickListener {
            InfoActivity.launch(this, true)
        }

        // Resets to an empty teacher; the teacherInfo observer then shows the placeholder text and
        // hides this button.
        findViewById<TextView>(R.id.tv_select_teacher).setSafeOnClickListener {
            viewModel.changeTeacher(TeacherEntity())
        }

        findViewById<ConstraintLayout>(R.id.cl_mins_1).setSafeOnClickListener {
            viewModel.changeTimeType(ExperienceClassViewModel.MINUTE_1)
        }

        findViewById<ConstraintLayout>(R.id.cl_mins_2).setSafeOnClickListener {
            viewModel.changeTimeType(ExperienceClassViewModel.MINUTE_2)
        }
    }

    /**
     * Lazy adapters are first created when initView attaches them, bound to this activity's
     * ViewModel; all three time grids share the same timeClick callback.
     */
    private val dayListAdapter: DayListAdapter by lazy {
        DayListAdapter(this, viewModel::dayClick)
    }
    private val moringAdapter: TimeListAdapter by lazy {
        TimeListAdapter(this, viewModel::timeClick)
    }
    private val afterAdapter: TimeListAdapter by lazy {
        TimeListAdapter(this, viewModel::timeClick)
    }
    private val nightAdapter: TimeListAdapter by lazy {
        TimeListAdapter(this, viewModel::timeClick)
    }

    private fun initObserver() {
        viewModel.run {
            dayList.observe(this@ExperienceClassActivity) {
                dayListAdapter.setData(it)
            }

            morningList.observe(this@ExperienceClassActivity) {
                moringAdapter.setData(it)
            }

            afterList.observe(this@ExperienceClassActivity) {
                afterAdapter.setData(it)
            }

            // This is the only place the booking button is refreshed, so a selection change
            // updates the button's state only if the ViewModel emits nightList afterwards.
            nightList.observe(this@ExperienceClassActivity) {
                nightAdapter.setData(it)
                reflashSubscribe()
            }

            teacherInfo.observe(this@ExperienceClassActivity) {
                // An empty teacherId means no specific teacher: the avatar and change button are
                // hidden and fixed text replaces the name.
                if (it.teacherId == "") {
                    findViewById<ImageView>(R.id.iv_header).gone()
                    findViewById<TextView>(R.id.tv_teacher_name).text = "根据您指定时间择优分配"
                    findViewById<TextView>(R.id.tv_select_teacher).gone()
                } else {
                    findViewById<ImageView>(R.id.iv_header).visible()
                    // Coil loads the avatar and crops it to a circle; the name gets a fixed
                    // suffix.
                    findViewById<ImageView>(R.id.iv_header).load(it.avatar) {
                        transformations(CircleCropTransformation())
                    }
                    findViewById<TextView>(R.id.tv_teacher_name).text = "${it.name}老师"
                    findViewById<TextView>(R.id.tv_select_teacher).visible()
                }
            }

            timeIntervalType.observe(this@ExperienceClassActivity) {
                // Only the icons for MINUTE_1 and MINUTE_2 are swapped; any other value leaves
                // them as they are but still runs changeTimeSelect.
                when (it) {
                    ExperienceClassViewModel.MINUTE_1 -> {
                        findViewById<ImageView>(R.id.iv_mins_1).setImageResource(R.drawable.ic_select_mins_true)
                        findViewById<ImageView>(R.id.iv_mins_2).setImageResource(R.drawable.ic_select_mins_false)
                    }
                    ExperienceClassViewModel.MINUTE_2 -> {
                        findViewById<ImageView>(R.id.iv_mins_1).setImageResource(R.drawable.ic_select_mins_false)
                        findViewById<ImageView>(R.id.iv_mins_2).setImageResource(R.drawable.ic_select_mins_true)
                    }
                }
                // Each duration change, including the first emitted value, asks the ViewModel to
                // recompute the time selection.
                viewModel.changeTimeSelect()
            }

            hasCanSelect.observe(this@ExperienceClassActivity) {
                // When true the warning group is hidden; when false it is shown.
                if (it) {
                    findViewById<Group>(R.id.group_warning_1).gone()
                } else {
                    findViewById<Group>(R.id.group_warning_1).visible()
                }
            }
        }
    }

    /**
     * Does nothing if UserUtil has no user. The gender drawable is set as the background, so it
     * shows behind the avatar image.
     */
    private fun setUserData() {
        UserUtil.getUser()?.let {
            if (it.gender == GenderEnum.MALE.value) {
                findViewById<ImageView>(R.id.iv_student_header).setBackgroundResource(R.drawable.info_gender_boy_unsel)
            } else {
                findViewById<ImageView>(R.id.iv_student_header).setBackgroundResource(R.drawable.info_gender_girl_unsel)
            }
            findViewById<ImageView>(R.id.iv_student_header).load(it.avatar) {
                transformations(CircleCropTransformation())
            }
            findViewById<TextView>(R.id.tv_student_name).text = it.name
            findViewById<TextView>(R.id.tv_birthday).text = birthdayToAge(it.birthday)
            // The learning-years value goes through yearToNum and is wrapped in fixed text, and
            // the age comes from birthdayToAge.
            findViewById<TextView>(R.id.tv_grade).text = "学琴${yearToNum(it.learnTimes)}年"
            findViewById<TextView>(R.id.tv_instrument).text = it.instrumentName
        }
    }

    /**
     * Each call swaps both the background and the click listener, so the newest call replaces the
     * earlier state.
     */
    private fun reflashSubscribe() {
        val btnSubscribe = findViewById<TextView>(R.id.tv_subscribe)
        if (viewModel.subscribeAble()) {
            btnSubscribe.setBackgroundResource(R.drawable.bg_radius_btn_yellow_30)
            // This is a plain setOnClickListener, not the setSafeOnClickListener used in initView.
            btnSubscribe.setOnClickListener {
                UMengEvent(
                    this@ExperienceClassActivity,
                    "appoint-experienceclass",
                    mapOf("path" to from)
                )
                // On success: both refresh events are posted, a toast is shown, the detail screen
                // opens with the value passed to the callback, and the activity finishes so Back
                // does not come back to this form.
                viewModel.subscribe {
                    EventBus.getDefault().post(RefreshHomePageEvent())
                    EventBus.getDefault().post(CourseListEvent())
                    this@ExperienceClassActivity.toast("预约成功")
                    CourseDetailActivity.launch(this@ExperienceClassActivity, it)
                    finish()
                }
            }
        } else {
            btnSubscribe.setBackgroundResource(R.drawable.bg_radius_btn_grey_30)
            // An empty listener keeps the view clickable but makes taps do nothing, and it
            // replaces the booking listener from an earlier enabled state.
            btnSubscribe.setOnClickListener {
            }
        }
    }

    /**
     * MAIN thread mode is needed because setUserData updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChangeUserInfoEvent) {
        setUserData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus keeps no reference to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
