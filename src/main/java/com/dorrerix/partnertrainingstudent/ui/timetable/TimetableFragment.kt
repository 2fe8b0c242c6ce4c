/*
 * Shows a calendar paged by ViewPager2 above the course list for the selected page, with buttons
 * to change the month and to book a lesson. Each page position is turned into a calendar and a
 * date by TimetableViewModel. Selecting a page sets the month label and calls getData for that
 * position. The view model's LiveData then fills the adapter, the empty view and the calendar
 * pages. The fragment registers with EventBus in onActivityCreated and unregisters in onDestroy.
 * While registered, any CourseListEvent reloads the page on screen.
 */
package com.dorrerix.partnertrainingstudent.ui.timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.base.utils.setHeight
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.setVisible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.adapter.CalendarPageAdapter
import com.dorrerix.partnertrainingstudent.adapter.HomeCourseListAdapter
import com.dorrerix.partnertrainingstudent.event.CourseListEvent
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.ui.course.ExperienceClassActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.calendarToMonth
import com.dorrerix.partnertrainingstudent.viewmodel.TimetableViewModel
import kotlinx.android.synthetic.main.fragment_timetable.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimetableFragment : Fragment() {

    private val viewModel by viewModels<TimetableViewModel>()
    /**
     * This is lazy because requireContext only works once the fragment is attached. It is first
     * used from initData or initView.
     */
    private val courseAdapter by lazy { HomeCourseListAdapter(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timetable, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        // The observers are attached before initView selects the first page. The getData call that
        // the first selection triggers then lands in live observers.
        initData()
        initView()
    }

    private fun initView() {
        // The status bar height is applied to statusView so the content starts below the system
        // bar.
        statusView.setHeight(ImmersionBar.getStatusBarHeight(this))
        courseList.layoutManager = LinearLayoutManager(requireContext())
        courseList.adapter = courseAdapter

        calendarPager.adapter = CalendarPageAdapter(requireContext(), viewModel)
        // Each page shown loads its month, the first one included.
        calendarPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tvMonth.text = calendarToMonth(viewModel.getCurCalendar(position))
                viewModel.getData(position)
            }
        })
        // The jump happens without animation, and the callback registered above handles it.
        calendarPager.setCurrentItem(viewModel.centerIndex, false)

        // ViewPager2 clamps the item to the range 0 to itemCount minus 1. On page 0, a tap asks
        // for page -1, gets page 0, and nothing changes.
        lastMonthBtn.setSafeOnClickListener { calendarPager.currentItem = calendarPager.currentItem - 1 }
        nextMonthBtn.setSafeOnClickListener { calendarPager.currentItem = calendarPager.currentItem + 1 }

        appointBtn.setSafeOnClickListener {
            // Without a teacher or a trial lesson yet, the student books the free trial.
            if (viewModel.hasTeachers || viewModel.hasAppointmentPlatformCourse) {
                // The date passed is the one for the calendar page now on screen.
                AppointClassActivity.launch(requireContext(), viewModel.getCurDate(calendarPager.currentItem))
            } else {
                ExperienceClassActivity.launch(context, "timetable")
            }
        }
    }

    private fun initData() {
        viewModel.coursesList.observe(viewLifecycleOwner) {
            // A null list is shown as an empty list, and the empty view is visible for both null
            // and empty.
            courseAdapter.setData(it.orEmpty())
            emptyView.setVisible(it.isNullOrEmpty())
        }
        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            // Every calendar page is rebound so it picks up the view model's current state.
            calendarPager.adapter?.notifyDataSetChanged()
        }
        UserUtil.hasEntity.observe(viewLifecycleOwner) {
            viewModel.hasTeachers = it.hasTeachers
            viewModel.hasAppointmentPlatformCourse = it.hasAppointmentPlatformCourse
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery runs getData on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CourseListEvent) {
        // Only the page on screen is reloaded; other months load when they are selected.
        viewModel.getData(calendarPager.currentItem)
    }
}
