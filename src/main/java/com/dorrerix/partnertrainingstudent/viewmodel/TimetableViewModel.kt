/*
 * Builds month grids for a paged timetable calendar, caches them by month key, and fills their
 * days with course records fetched from the server. A pager position maps to a month offset from
 * the current month through centerIndex. getCalendarEntity returns or creates the cached grid,
 * getData downloads that month's courses and spreads them over the grid's days, and dateClick
 * moves the selection. Courses for the selected day go out through coursesList, and getData and
 * dateClick both call refreshEvent after changing the shared calendarMap so the view redraws.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.DateUtil
import com.dorrerix.base.utils.SingleLiveEvent
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.isJSONObject
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.partnertrainingstudent.entity.CalendarDateEntity
import com.dorrerix.partnertrainingstudent.entity.CalendarEntity
import com.dorrerix.partnertrainingstudent.entity.CourseRecordEntity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.addOnDay
import com.dorrerix.partnertrainingstudent.utils.calendarToMonth
import com.dorrerix.partnertrainingstudent.utils.dayToString
import com.dorrerix.partnertrainingstudent.utils.equalsDate
import com.dorrerix.partnertrainingstudent.utils.firstDayOfMonth
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TimetableViewModel: ViewModel() {

    /**
     * Keyed by the month string from calendarToMonth. Entries are created only by
     * getCalendarEntity and are then changed in place (selection, course lists); nothing here
     * removes them.
     */
    private var calendarMap: MutableMap<String, CalendarEntity> = mutableMapOf()  //客户端本地加载过的数据
    var coursesList: MutableLiveData<MutableList<CourseRecordEntity>?> = MutableLiveData<MutableList<CourseRecordEntity>?>()//选中日期的课程列表
    val maxIndex = Int.MAX_VALUE  //最大个数
    /**
     * Pager positions are offsets around this midpoint: centerIndex is the current month,
     * centerIndex + 1 the next and centerIndex - 1 the previous. With Int.MAX_VALUE the midpoint
     * is 1073741823.
     */
    val centerIndex = maxIndex / 2  //中间位置
    val refreshEvent = SingleLiveEvent<Any>()  //界面数据刷新信号

    var hasTeachers: Boolean
    var hasAppointmentPlatformCourse: Boolean  //是否有预约课

    /**
     * Both flags are read once when the view model is created, so later changes to
     * UserUtil.hasEntity are not seen here, and a missing value gives false.
     */
    init {
        hasTeachers = UserUtil.hasEntity.value?.hasTeachers ?: false
        hasAppointmentPlatformCourse = UserUtil.hasEntity.value?.hasAppointmentPlatformCourse ?: false
    }

    /**
     * The month is fixed before the coroutine starts, so a later page change cannot alter which
     * grid the fetched courses are written into.
     */
    fun getData(position: Int) {
        val calendar = getCurCalendar(position)
        val monthKey = calendarToMonth(calendar)
        viewModelScope.launchSafe {
            val param: MutableMap<String, Any> = mutableMapOf()
            param["time"] = calendar.timeInMillis
            val call: NetworkCall = GetNetworkCall("/homepage/calendar", param)
            val data: List<CourseRecordEntity> = suspendCancellableCoroutine { continuation ->   //接口数据
                val httpCall = call.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { content: String ->
                            Timber.d("dealWithList $content")
                            Timber.d("parseDataList $content")
                            try {
                                val list = ArrayList<CourseRecordEntity>()
                                // An empty body or an empty JSON object gives an empty list rather
                                // than a parse error, so the month's days are still cleared below.
                                if (content.isNotEmpty() && content != "{}") {
                                    //数据可能包在 data 字段中
                                    val dataStr = if (isJSONObject(content)) JSONObject(content).optString("data") else content
                                    // If a wrapping object has no data field, optString returns an
                                    // empty string, JSONArray throws, and the catch turns that
                                    // into a ParseDataException.
                                    val array = JSONArray(dataStr)
                                    if (CourseRecordEntity::class.java.name == String::class.java.name) {
                                        for (i in 0 until array.length()) {
                                            list.add(array.getString(i) as CourseRecordEntity)
                                        }
                                    } else {
                                        val adapter = Moshi.Builder().build().adapter(CourseRecordEntity::class.java)
                                        for (i in 0 until array.length()) {
                                            // Each element is turned back into a string and
                                            // decoded by Moshi. Elements that decode to null are
                                            // dropped instead of failing the whole list.
                                            adapter.fromJson(array.optString(i))?.let { entity -> list.add(entity) }
                                        }
                                    }
                                }
                                continuation.resume(list)
                            } catch (e: Exception) {
                                continuation.resumeWithException(
                                    ParseDataException("解析网络数据错误 parseDataList: ${e.message ?: ""} content: $content")
                                )
                            }
                        }
                    }
                })
                // When the coroutine is cancelled, for example because viewModelScope is cleared,
                // the pending OkHttp request is cancelled as well.
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            // Matching makes one pass over data and assumes the courses are sorted by startTime.
            // For each day it takes consecutive courses with that date, then stops at the first
            // mismatch and remembers that index for the next day. Example: courses on the 3rd, 3rd
            // and 5th give the 3rd indexes 0–1, the 4th none (it breaks at index 2), and the 5th
            // index 2.
            var start = 0  //课程按日期排序，从上次匹配结束的位置继续
            // Building the grid here means calendarMap has the key even if this page was never
            // shown, so the fetched courses are not thrown away.
            if (calendarMap[monthKey] == null) {  //本地未加载时
                getCalendarEntity(position)    //创建本地数据
            }
            val dateList = calendarMap[monthKey]?.dateList  //本地数据列表
            // Each day is cleared first so a repeated load of the month replaces its courses
            // instead of appending duplicates.
            dateList?.forEach { date: CalendarDateEntity ->
                date.courseRecordList.clear()  //清空加载信息
                for (index in start until data.size) {
                    val courseRecordEntity = data[index]
                    if (!equalsDate(Date(courseRecordEntity.startTime), date.date)) {
                        start = index
                        break
                    }
                    date.courseRecordList.add(courseRecordEntity)  //添加当日所有课程列表
                }
                if (date.isSelect){
                    coursesList.value = date.courseRecordList  //当前选中日期课程
                }

            }
            if (dateList != null) {
                calendarMap[monthKey]?.let {  //写回本地数据
                    it.dateList = dateList
                }
            }
            refreshEvent.call()  //通知刷新
        }
    }


    /**
     * The month is looked up with the pattern yyyy年MM月, which has to match the keys made by
     * calendarToMonth. If the month is not cached, the selection stays as it was, but coursesList
     * still switches to the clicked day's courses.
     */
    fun dateClick(dateEntity: CalendarDateEntity){  //事件：点击日期
        val monthEntity = calendarMap[dayToString(dateEntity.date, "yyyy年MM月")]  //当前日期的月份
        monthEntity?.dateList?.forEach { date: CalendarDateEntity ->
            date.isSelect = date.date == dateEntity.date  //设置点击日期的选中状态
        }
        coursesList.value = dateEntity.courseRecordList //刷新列表
        refreshEvent.call()
    }

    /**
     * Expects the Calendar on the first day of a month and builds a Monday-first grid: blank cells
     * pad up to the weekday column, then one cell per day. addOnDay moves the passed Calendar on
     * each pass, so the caller's Calendar ends up past the month.
     */
    private fun getCalendar(calendar: Calendar): CalendarEntity {
        val calendarEntity = CalendarEntity().apply {
            date = calendar.time  //日期
        }
        val currentCalendar = Calendar.getInstance()  //日历，获取今日数据
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)//这是月中最后一天
        var week = calendar.get(Calendar.DAY_OF_WEEK) //日期（周）
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Remapping Sunday to 8 makes Monday 2
        // through Sunday 8, so the loop below adds week - 2 blanks. A month starting on Wednesday
        // (4) gets 2 blanks, and one starting on Sunday gets 6.
        if (week == Calendar.SUNDAY) {  //1为周日，所以设置为8（周日显示最右侧）
            week = 8
        }
        var hasToday = false  //本月是否包含今日
        //添加空白日期至开始日期
        for (i in 1 until week - 1) {
            val day = CalendarDateEntity()
            day.isEmpty = true
            calendarEntity.dateList.add(day)
        }

        for (i in 0 until maxDay) {  //循环添加日期至本月最后一天
            val day = CalendarDateEntity()
            day.date = calendar.time   //添加日期
            day.isEmpty = false   //不为空日期

            val compare = DateUtil.compare(calendar, currentCalendar)  //日期比较：当前是否是今天  或  日期旧于今日
            if (compare > 0) {  //日期晚于今日
                day.isOld = false
            } else if (compare < 0) {  //日期早于今日
                day.isOld = true
            } else {  //今日，默认选中
                day.isSelect = true
                day.isToday = true
                hasToday = true
            }
            calendarEntity.dateList.add(day)
            calendar.addOnDay()
        }
        // Index week - 2 is the first real day after the blanks. For a month starting on a Monday,
        // week is 2, so cell 0 is selected.
        if (!hasToday && calendarEntity.dateList.isNotEmpty()){  //不含今日时选中本月第一天
            calendarEntity.dateList[week-2].isSelect = true
        }
        return calendarEntity
    }

    /**
     * Each month is generated once, so selection and course changes made later survive page
     * switches.
     */
    fun getCalendarEntity(position: Int): CalendarEntity {
        val calendar = getCurCalendar(position)
        val monthKey = calendarToMonth(calendar)
        calendarMap[monthKey]?.let {
            return it
        }
        val newCalendar = getCalendar(calendar)
        calendarMap[monthKey] = newCalendar
        return newCalendar
    }

    /**
     * Each call starts from the current time, adds position - centerIndex months, and then moves
     * to day one. For example, centerIndex - 2 gives the first of the month two months back.
     */
    fun getCurCalendar(position: Int): Calendar {  //日历
        val calendar = Calendar.getInstance()//日历
        calendar.add(Calendar.MONTH, position - centerIndex)//设置月份
        calendar.firstDayOfMonth()  //设置日期为本月第一天
        return calendar
    }

    /**
     * Falls back to the current moment when the month is not built yet or no cell is selected. If
     * several cells are selected, the last one wins.
     */
    fun getCurDate(position: Int): Date {   //选中日期
        var date = Date()
        val calendar = getCurCalendar(position)
        val calendarEntity = calendarMap[calendarToMonth(calendar)]
        calendarEntity?.dateList?.forEach{ calendarDate :CalendarDateEntity ->
            if (calendarDate.isSelect) date = calendarDate.date
        }
        return date
    }


}
