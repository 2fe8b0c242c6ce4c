/*
 * Holds the state of a class-booking screen as LiveData: 28 date entries, the chosen coach, and
 * morning, afternoon and evening slots at half-hour steps. initDayList builds the dates and resets
 * the slots. getDate then posts the chosen day and coach ID to the timetable endpoint and marks
 * each slot selectable or not from the reply, and dayClick and changeTeacher repeat that
 * reset-then-fetch. timeClick selects one slot, or two adjacent ones in 50-minute mode;
 * changeTimeType followed by changeTimeSelect fits an existing selection to a new length, and
 * subscribe books the first selected slot of each period.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.PostNetworkCall
import com.dorrerix.partnertrainingstudent.entity.AppointClassEntity
import com.dorrerix.partnertrainingstudent.entity.CourseIdEntity
import com.dorrerix.partnertrainingstudent.entity.DayEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.entity.TimeEntity
import com.dorrerix.partnertrainingstudent.entity.TimeStatusEntity
import com.dorrerix.partnertrainingstudent.utils.addOnDay
import com.dorrerix.partnertrainingstudent.utils.dayToString
import com.dorrerix.partnertrainingstudent.utils.equalsDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Calendar
import java.util.Date

/**
 * Day and slot entries are mutated in place, after which the same list is assigned back to its
 * LiveData so observers are notified. selectDay, which is now unless set, decides which date
 * initDayList selects.
 */
class AppointClassViewModel : ViewModel() {

//    日期列表
    var dayList = MutableLiveData<MutableList<DayEntity>>(mutableListOf())
//    教练信息
    var teacherInfo = MutableLiveData<TeacherEntity>()
//    早班课程列表
    var morningList = MutableLiveData<MutableList<TimeEntity>>(mutableListOf())
//    午班课程列表
    var afterList = MutableLiveData<MutableList<TimeEntity>>(mutableListOf())
//    晚班课程列表
    var nightList = MutableLiveData<MutableList<TimeEntity>>(mutableListOf())

//    选择的日期
    var selectDay = Date()
//    选择的课程时间类型
    var timeIntervalType = MutableLiveData(MINUTE_2)

    /**
     * Slot-length modes in minutes; timeIntervalType starts at MINUTE_2, and subscribe sends the
     * modes as 1 and 2.
     */
    companion object {
        const val MINUTE_1 = 25
        const val MINUTE_2 = 50
    }

//    初始化日期列表并返回选中的日期位置
    fun initDayList(): Int {
        // Builds 28 entries starting from the current moment, stepping the calendar with addOnDay,
        // and selects the entry that equalsDate matches with selectDay, fetching its slot states.
        val list = mutableListOf<DayEntity>()
        val calendar = Calendar.getInstance()
//        传递日期用于初始化选中日期
        var found = false
        var selectIndex = 0
        for (i in 1..28) {
            val dayEntity = DayEntity()
            dayEntity.date = calendar.time
            if (equalsDate(dayEntity.date, selectDay)) {
                dayEntity.isSelect = true
                getDate(dayEntity.date)
                // i counts from 1, so a match on the third pass returns 2.
                selectIndex = i - 1
                found = true
            }
            list.add(dayEntity)
            calendar.addOnDay()
        }
//        初始化各段课程列表
        initTimeList()

        // If selectDay lies outside the 28 entries, the first day is selected and fetched,
        // matching the 0 still in selectIndex.
        if (!found) {
            list[0].isSelect = true
            getDate(list[0].date)
        }


        dayList.value = list

        return selectIndex
    }

//    初始化各段课程列表
    private fun initTimeList() {
        // Creates new entries on every call, so a previous day's or coach's selection, selectable
        // flags and timetable IDs are discarded until the next reply fills them in.
        morningList.value = mutableListOf(
            TimeEntity("10:00"),
            TimeEntity("10:30"),
            TimeEntity("11:00"),
            TimeEntity("11:30")
        )

        afterList.value = mutableListOf(
            TimeEntity("14:00"),
            TimeEntity("14:30"),
            TimeEntity("15:00"),
            TimeEntity("15:30"),
            TimeEntity("16:00"),
            TimeEntity("16:30"),
            TimeEntity("17:00"),
            TimeEntity("17:30")
        )

        nightList.value = mutableListOf(
            TimeEntity("19:00"),
            TimeEntity("19:30"),
            TimeEntity("20:00"),
            TimeEntity("20:30"),
            TimeEntity("21:00"),
            TimeEntity("21:30")
        )
    }

//    日期点击
    fun dayClick(dayEntity: DayEntity) {
        // Only entries whose Date equals the clicked one stay selected; the slots are then reset
        // before the new day is fetched.
        dayList.value?.let {
            it.forEach { day ->
//                如果为同一天 选中 不是 不选中
                day.isSelect = day.date == dayEntity.date
            }
            dayList.value = it
        }
        initTimeList()
        getDate(dayEntity.date)
    }

//    时间点击
    fun timeClick(timeEntity: TimeEntity) {
//        早班时间点击
        morningList.value?.let {
            // Slot labels differ between periods, so the two lists that lack the clicked slot come
            // back with every entry deselected.
            morningList.value = timeChangeSelect(it, timeEntity)
        }
//        午班时间点击
        afterList.value?.let {
            afterList.value = timeChangeSelect(it, timeEntity)
        }
//        晚班时间点击
        nightList.value?.let {
            nightList.value = timeChangeSelect(it, timeEntity)
        }
    }

//    课程时间点击
    private fun timeChangeSelect(
        timeList: MutableList<TimeEntity>,
        time: TimeEntity
    ): MutableList<TimeEntity> {
        // In 50-minute mode the next slot is selected too if selectable; otherwise, as for a
        // period's last slot, which has no successor, the mode drops to 25.
        var index = 0
        // The successor is flagged only after the loop, because the loop deselects every
        // non-matching entry and would clear it. For example, in 50-minute mode clicking 14:00
        // with 14:30 selectable selects both, while clicking 17:30, the afternoon's last slot,
        // selects it alone and sets MINUTE_1.
        var nextIndex = -1
        for (entity in timeList) {
//            如果为同一节课 选中 不选中 某些时间段不可用
            if (entity.time == time.time) {
                entity.isSelect = true
                if (timeIntervalType.value == MINUTE_2) {
                    if (index < timeList.size - 1 && timeList[index + 1].canSelect) {
                        nextIndex = index + 1
                    } else {
                        timeIntervalType.value = MINUTE_1
                    }
                }
            } else {
                entity.isSelect = false
            }
            index++
        }
        if (nextIndex != -1) {
            timeList[nextIndex].isSelect = true
        }
        return timeList
    }

    private var dateJob: Job? = null

//    获取所选日期的课程时间状态
    private fun getDate(date: Date) {
        val list = mutableListOf<Long>()
        // The endpoint takes a list of epoch-millisecond timestamps; only the chosen day's is
        // sent, with a teacherId that is null while no coach is known.
        list.add(date.time)
        // An earlier day's request is cancelled, so its slots never reach the current day's lists.
        dateJob?.cancel()
        dateJob = viewModelScope.launchSafe {
            val call = PostNetworkCall(
                "/timetable/info",
                mapOf("dateList" to list, "teacherId" to teacherInfo.value?.teacherId)
            )
            // Bridges OkHttp's enqueue to this coroutine: GetDateCallback resumes it with the
            // parsed entity or an exception, and cancelling the job cancels the HTTP call through
            // GetDateCancelHandler.
            val entity = suspendCancellableCoroutine<AppointClassEntity> { continuation ->
                val okHttpCall = call.createCall()
                okHttpCall.enqueue(GetDateCallback(continuation, call, true))
                continuation.invokeOnCancellation(GetDateCancelHandler(okHttpCall))
            }
            entity.teacherTimetableDTOList.forEach {
                if (equalsDate(date, Date(it.date))) {
                    var morning = mutableListOf<TimeEntity>()
                    var after = mutableListOf<TimeEntity>()
                    var night = mutableListOf<TimeEntity>()
                    // refreshTimeList mutates and returns the period list itself, so after the
                    // loop each local refers to that list with every status applied.
                    it.statusList.forEach { time ->
                        morning = refreshTimeList(morningList.value ?: mutableListOf(), time)
                        after = refreshTimeList(afterList.value ?: mutableListOf(), time)
                        night = refreshTimeList(nightList.value ?: mutableListOf(), time)
                    }
                    morningList.value = morning
                    afterList.value = after
                    nightList.value = night
                }
            }
            teacherInfo.value = entity.teacherDTO
        }
    }

    /**
     * A status applies to the slot whose label equals its time formatted with the pattern HH:mm,
     * so a status time that formats to 14:30 updates only the 14:30 slot; slots without a matching
     * status keep their values.
     */
    private fun refreshTimeList(
        timeList: MutableList<TimeEntity>,
        newTime: TimeStatusEntity
    ): MutableList<TimeEntity> {
        timeList.forEach { oldTime ->
            if (dayToString(Date(newTime.time), "HH:mm") == oldTime.time) {
                oldTime.canSelect = newTime.status == TimeStatusEntity.SELECT_ABLE
                oldTime.timetableId = newTime.timetableId
            }
        }
        return timeList
    }

    /**
     * teacherInfo is set before getDate reads it, so the request carries the new coach's ID.
     */
    fun changeTeacher(teacherEntity: TeacherEntity) {
        teacherInfo.value = teacherEntity
        initTimeList()
        dayList.value?.forEach {
            if (it.isSelect) {
                getDate(it.date)
            }
        }
    }

    /**
     * Only records the mode; changeTimeSelect must follow to fit the current selection to it.
     */
    fun changeTimeType(timeType: Int) {
        timeIntervalType.value = timeType
    }

//    切换课程时间类型保证显示正确
    fun changeTimeSelect() {
        morningList.value?.let {
            if (changeTimeSelect(it)) {
                morningList.value = morningList.value
            }
        }
        afterList.value?.let {
            if (changeTimeSelect(it)) {
                afterList.value = afterList.value
            }
        }
        nightList.value?.let {
            if (changeTimeSelect(it)) {
                nightList.value = nightList.value
            }
        }
    }

//    切换课程时间类型保证显示正确
    fun changeTimeSelect(timeList: MutableList<TimeEntity>): Boolean {
        // MINUTE_1 keeps the first selected entry and clears the rest, so 14:00 and 14:30 become
        // 14:00 alone. MINUTE_2 adds the successor of a selected entry when it is selectable and
        // unselected, so 10:00 becomes 10:00 and 10:30. Unlike timeChangeSelect, the mode never
        // changes here. Returns whether any flag changed.
        var index = 0
        var nextIndex = -1
        var selectOneTime = false
        var changed = false
        for (entity in timeList) {
            when(timeIntervalType.value) {
                MINUTE_1 -> {
                    if (entity.isSelect) {
                        if (selectOneTime) {
                            entity.isSelect = false
                            changed = true
                        } else {
                            selectOneTime = true
                        }
                    }
                }
                MINUTE_2 -> {
                    if (entity.isSelect && index < timeList.size - 1 && timeList[index + 1].canSelect && !timeList[index + 1].isSelect) {
                        nextIndex = index + 1
                    }
                }
            }
            index++
        }
        if (nextIndex != -1) {
            timeList[nextIndex].isSelect = true
            changed = true
        }
        return changed
    }

    /**
     * True only with a non-empty coach ID and at least one selected slot in any period.
     */
    fun subscribeAble(): Boolean {
        if (teacherInfo.value?.teacherId.isNullOrEmpty()) {
            return false
        }

        morningList.value?.forEach {
            if (it.isSelect) {
                return true
            }
        }

        afterList.value?.forEach {
            if (it.isSelect) {
                return true
            }
        }

        nightList.value?.forEach {
            if (it.isSelect) {
                return true
            }
        }

        return false
    }

    fun subscribe(success: (String) -> Unit) {
        morningList.value?.let {
            subscribe(it, success)
        }
        afterList.value?.let {
            subscribe(it, success)
        }
        nightList.value?.let {
            subscribe(it, success)
        }
    }

    private fun subscribe(
        timeList: MutableList<TimeEntity>,
        success: (String) -> Unit
    ) {
        // forEach is inline, so return exits after the first selected slot; a 50-minute pair is
        // booked as its first slot's timetableId with type 2.
        timeList.forEach { time ->
            if (time.isSelect) {
                subscribe(time.timetableId, success)
                return
            }
        }
    }

//    预约所选时间的课程
    private fun subscribe(timetableId: String, success: (String) -> Unit) {
        // success runs only when the request resumes normally; an exception at the suspension
        // point skips it.
        viewModelScope.launchSafe {
            val call = PostNetworkCall(
                "/course/appointment",
                mapOf(
                    "timeIntervalType" to if (timeIntervalType.value == MINUTE_1) 1 else 2,
                    "timetableId" to timetableId
                )
            )
            val entity = suspendCancellableCoroutine<CourseIdEntity> { continuation ->
                val okHttpCall = call.createCall()
                okHttpCall.enqueue(CourseSubscribeCallback(continuation, call, true))
                continuation.invokeOnCancellation(CourseSubscribeCancelHandler(okHttpCall))
            }

            success(entity.id)
        }
    }

    /**
     * Loads a coach with a GET request and hands it to changeTeacher, which resets the slots and
     * refetches the selected day; before initDayList has selected a day, no timetable is fetched.
     */
    fun initTeacherInfo(teacherId: String) {
        viewModelScope.launchSafe {
            val call = GetNetworkCall("/teacher/info", mapOf("teacherId" to teacherId))
            val teacher = suspendCancellableCoroutine<TeacherEntity> { continuation ->
                val okHttpCall = call.createCall()
                okHttpCall.enqueue(TeacherInfoCallback(continuation, call, true))
                continuation.invokeOnCancellation(TeacherInfoCancelHandler(okHttpCall))
            }
            changeTeacher(teacher)
        }
    }
}
