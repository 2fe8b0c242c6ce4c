/*
 * Shows this student's past class records. onCreate sets the title, wires the views, then loads
 * records through CourseRecordViewModel, passing the teacher from the launching intent, which may
 * be null. Observers mirror the view model's refreshing flag and course list onto the screen, and
 * pull-to-refresh repeats the same load. The booking button either opens AppointClassActivity for
 * that teacher or, with no teacher, returns to the home screen. Audio resources are released when
 * the screen is destroyed.
 */
package com.dorrerix.partnertrainingstudent.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.event.ChangeHomeTabEvent
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.ui.mine.adapter.CourseRecordAdapter
import com.dorrerix.partnertrainingstudent.ui.mine.viewmodel.CourseRecordViewModel
import com.dorrerix.partnertrainingstudent.utils.AudioUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import org.greenrobot.eventbus.EventBus

/**
 * 上课记录界面
 */
class CourseRecordActivity : BaseActivity(R.layout.activity_course_record) {

    private val viewModel by viewModels<CourseRecordViewModel>()
    private val adapter by lazy { CourseRecordAdapter() }
    /**
     * Read once on first use; null when the activity was started without the extra, which changes
     * what the booking button does.
     */
    private val teacherEntity by lazy {
        intent.getSerializableExtra(EXTRA_TEACHER_ENTITY) as TeacherEntity?
    }

    companion object {
        const val EXTRA_TEACHER_ENTITY = "extra_teacher_entity"
        fun launch(context: Context, entity: TeacherEntity) {
            val intent = Intent(context, CourseRecordActivity::class.java)
            intent.putExtra(EXTRA_TEACHER_ENTITY, entity)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("上课记录")
        initView()
        initData()
        UMengEvent(this, "my-classhistory")
    }

    private fun initView() {
        //预约课程
        findViewById<TextView>(R.id.appointBtn).setSafeOnClickListener {
            if (teacherEntity == null) {
                //回到首页并切换标签页
                EventBus.getDefault().post(ChangeHomeTabEvent(1))
                finish()
            } else {
                // The lazy value cannot change after its first read, so the null check above still
                // holds for the !! here.
                AppointClassActivity.launch(this, teacherEntity!!)
            }
        }
        //下拉刷新
        initRefreshLayout {
            viewModel.getData(teacherEntity)
        }
        //上课记录列表
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CourseRecordActivity)
            adapter = this@CourseRecordActivity.adapter
        }

    }

    private fun initData() {
        // The load starts before the observers are attached; once attached, they receive the
        // latest value.
        viewModel.getData(teacherEntity)

        viewModel.isRefreshing.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = it
        }

        viewModel.courseList.observe(this) {
            // An empty list shows the no-data layout, but it is still passed to the adapter so
            // earlier rows are cleared.
            if (it.isEmpty()) {
                findViewById<LinearLayout>(R.id.noDataLayout).visible()
            } else {
                findViewById<LinearLayout>(R.id.noDataLayout).gone()
            }
            adapter.setData(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioUtil.release()
    }
}
