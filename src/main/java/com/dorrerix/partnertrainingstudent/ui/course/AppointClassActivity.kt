/*
 * Lets the user pick a teacher, a day and a time slot, then book a class. The activity is a thin
 * view over AppointClassViewModel: clicks in the adapters and buttons are forwarded to the view
 * model, and LiveData observers push its lists, teacher info and duration type back into four
 * RecyclerViews and the header views. onCreate wires views and observers before initData seeds the
 * teacher and day, so the first emissions reach the adapters. refreshSubscribe recomputes the
 * subscribe button's look and click handler whenever the night slot list arrives or a new teacher
 * is picked.
 */
package com.dorrerix.partnertrainingstudent.ui.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.event.CourseListEvent
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.ui.mine.MyTeacherActivity
import com.dorrerix.partnertrainingstudent.utils.wxInviteShare
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.viewmodel.AppointClassViewModel
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * 约课
 */

class AppointClassActivity : BaseActivity(R.layout.activity_appoint_class) {

    /**
     * Each launch overload puts exactly one extra; initData resolves the teacher extras by
     * priority (entity, then id) and reads the date extra separately.
     */
    companion object {
        //约课到指定老师
        const val EXTRA_TEACHER_ID = "extra_teacher_id"
        fun launch(context: Context, teacherId: String) {
            context.startActivity(
                Intent(context, AppointClassActivity::class.java).apply {
                    putExtra(EXTRA_TEACHER_ID, teacherId)
                }
            )
        }

        //约课到指定老师
        const val EXTRA_TEACHER_ENTITY = "extra_teacher_entity"
        fun launch(context: Context, entity: TeacherEntity) {
            context.startActivity(
                Intent(context, AppointClassActivity::class.java).apply {
                    putExtra(EXTRA_TEACHER_ENTITY, entity)
                }
            )
        }

        //约课到指定日期
        const val EXTRA_SELECT_DATE = "extra_select_date"
        fun launch(context: Context, selectDate: Date) {
            context.startActivity(
                Intent(context, AppointClassActivity::class.java).apply {
                    putExtra(EXTRA_SELECT_DATE, selectDate)
                }
            )
        }
    }

    private val viewModel: AppointClassViewModel by viewModels()

    /**
     * Lazy, so the adapter is first built when initView assigns it; a tapped day is passed
     * straight to the view model.
     */
    private val dayListAdapter by lazy {
        DayListAdapter(this) {
            viewModel.dayClick(it)
        }
    }

    /**
     * All three time sections share the same timeClick handler, so slot selection rules live in
     * the view model whatever section was tapped.
     */
    private val morningAdapter by lazy {
        TimeListAdapter(this) { viewModel.timeClick(it) }
    }

    private val afterAdapter by lazy {
        TimeListAdapter(this) { viewModel.timeClick(it) }
    }

    private val nightAdapter by lazy {
        TimeListAdapter(this) { viewModel.timeClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UMengEvent(this, "appoint")
        initTitle("约课")
        initView()
        initObserver()
        initData()
    }

    /**
     * A passed entity wins; otherwise an id is handed to initTeacherInfo to load; with neither
     * extra a default-constructed TeacherEntity is set.
     */
    private fun initData() {
        intent.getSerializableExtra(EXTRA_TEACHER_ENTITY)?.let {
            viewModel.changeTeacher(it as TeacherEntity)
        } ?: intent.getStringExtra(EXTRA_TEACHER_ID)?.let {
            viewModel.initTeacherInfo(it)
        } ?: viewModel.changeTeacher(TeacherEntity())

        // selectDay is set before initDayList runs, so a launch by date can steer the day list
        // built below.
        intent.getSerializableExtra(EXTRA_SELECT_DATE)?.let {
            viewModel.selectDay = it as Date
        }
        // initDayList returns the index the horizontal day strip scrolls to on open.
        findViewById<RecyclerView>(R.id.rec_day).scrollToPosition(viewModel.initDayList())
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rec_day).apply {
            layoutManager = LinearLayoutManager(
                this@AppointClassActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = dayListAdapter
        }

        findViewById<RecyclerView>(R.id.rec_morning).apply {
            // Four time slots per row in each of the morning, afternoon and night grids.
            layoutManager = GridLayoutManager(this@AppointClassActivity, 4)
            adapter = morningAdapter
        }

        findViewById<RecyclerView>(R.id.rec_afternoon).apply {
            layoutManager = GridLayoutManager(this@AppointClassActivity, 4)
            adapter = afterAdapter
        }

        findViewById<RecyclerView>(R.id.rec_night).apply {
            layoutManager = GridLayoutManager(this@AppointClassActivity, 4)
            adapter = nightAdapter
        }

        // Opens MyTeacherActivity for a result, passing the current teacher id, or an empty string
        // while none is loaded; the reply is handled by changeTeacher.
        findViewById<TextView>(R.id.tv_select_teacher).setSafeOnClickListener {
            UMengEvent(this, "appoint-selectteacher")
            changeTeacher.launch(
                Intent(this, MyTeacherActivity::class.java).apply {
                    putExtra(
                        EXTRA_TEACHER_ID,
                        viewModel.teacherInfo.value?.teacherId.orEmpty()
                    )
                }
            )
        }

        findViewById<TextView>(R.id.tv_apply_teacher).setSafeOnClickListener {
            UMengEvent(this, "appoint-inviteteacher")
            wxInviteShare(this, H5.INVITE_TEACHER_URL)
        }

        // The two duration boxes only change the view model type; the timeIntervalType observer
        // updates the icons.
        findViewById<ConstraintLayout>(R.id.cl_mins_1).setSafeOnClickListener {
            viewModel.changeTimeType(AppointClassViewModel.MINUTE_1)
        }

        findViewById<ConstraintLayout>(R.id.cl_mins_2).setSafeOnClickListener {
            viewModel.changeTimeType(AppointClassViewModel.MINUTE_2)
        }
    }

    //修改老师
    private val changeTeacher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only a RESULT_OK reply is used; the picked teacher is read from the returned intent
            // under EXTRA_TEACHER_ENTITY, then the button state is re-evaluated for that teacher.
            if (it.resultCode == RESULT_OK) {
                viewModel.changeTeacher(it.data?.getSerializableExtra(EXTRA_TEACHER_ENTITY) as TeacherEntity)
                refreshSubscribe()
            }
        }

    private fun initObserver() {
        viewModel.dayList.observe(this) {
            dayListAdapter.setData(it)
        }
        viewModel.morningList.observe(this) {
            morningAdapter.setData(it)
        }
        viewModel.afterList.observe(this) {
            afterAdapter.setData(it)
        }
        viewModel.nightList.observe(this) {
            nightAdapter.setData(it)
            // The subscribe button is re-evaluated each time the night list is delivered, not
            // after the morning or afternoon lists.
            refreshSubscribe()
        }
        viewModel.teacherInfo.observe(this) {
            // Updates are skipped while the teacher id is empty, leaving the header as the layout
            // defines it.
            if (it.teacherId.isEmpty()) return@observe
            findViewById<ImageView>(R.id.iv_header).visible()
            findViewById<TextView>(R.id.tv_select_teacher).visible()
            findViewById<ImageView>(R.id.iv_header).load(it.avatar) {
                transformations(CircleCropTransformation())
            }
            findViewById<TextView>(R.id.tv_teacher_name).text = "${it.name}老师"
            // Once a teacher is shown, the invite-teacher entry is hidden.
            findViewById<TextView>(R.id.tv_apply_teacher).gone()
        }

        viewModel.timeIntervalType.observe(this) {
            // Values other than MINUTE_1 and MINUTE_2 leave both icons unchanged but still reach
            // changeTimeSelect below.
            when (it) {
                AppointClassViewModel.MINUTE_1 -> {
                    findViewById<ImageView>(R.id.iv_mins_1).setImageResource(R.drawable.ic_select_mins_true)
                    findViewById<ImageView>(R.id.iv_mins_2).setImageResource(R.drawable.ic_select_mins_false)
                }
                AppointClassViewModel.MINUTE_2 -> {
                    findViewById<ImageView>(R.id.iv_mins_1).setImageResource(R.drawable.ic_select_mins_false)
                    findViewById<ImageView>(R.id.iv_mins_2).setImageResource(R.drawable.ic_select_mins_true)
                }
            }
            // Called on every duration change, including the first emission, so slot selection
            // follows the current type.
            viewModel.changeTimeSelect()
        }
    }

    /**
     * When subscribeAble is true the button turns yellow and books on tap; on success it posts
     * RefreshHomePageEvent and CourseListEvent, shows a toast, opens CourseDetailActivity with the
     * value the callback passes, and finishes.
     */
    private fun refreshSubscribe() {
        if (viewModel.subscribeAble()) {
            findViewById<TextView>(R.id.tv_subscribe).setBackgroundResource(R.drawable.bg_radius_btn_yellow_30)
            findViewById<TextView>(R.id.tv_subscribe).setOnClickListener {
                UMengEvent(this, "appoint-confirm")
                viewModel.subscribe {
                    EventBus.getDefault().post(RefreshHomePageEvent())
                    EventBus.getDefault().post(CourseListEvent())
                    toast("预约成功")
                    CourseDetailActivity.launch(this, it)
                    finish()
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_subscribe).setBackgroundResource(R.drawable.bg_radius_btn_grey_30)
            // An empty listener replaces any booking handler set earlier, so a grey button does
            // nothing on tap.
            findViewById<TextView>(R.id.tv_subscribe).setOnClickListener { }
        }
    }
}
