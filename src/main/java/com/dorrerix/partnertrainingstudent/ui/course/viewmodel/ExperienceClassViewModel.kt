/*
 * Drives a trial-lesson booking screen. It builds 28 days from today and fixed half-hour slots for
 * the morning, afternoon and evening, then asks the timetable server which slots are bookable for
 * the selected day and teacher. Day clicks, teacher changes and initTeacherInfo reset the slot
 * lists and query again. Time clicks and duration switches change selection flags on the shared
 * TimeEntity objects, then re-post the same lists so observers redraw. subscribe turns each
 * selected slot into a start timestamp and posts a booking, while awaitData suspends on an OkHttp
 * call and parses its reply with Moshi.
 */
package com.dorrerix.partnertrainingstudent.ui.course.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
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
import com.dorrerix.partnertrainingstudent.utils.stringToLong
import java.io.IOException
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

/**
 * 体验课预约
 */
class ExperienceClassViewModel : ViewModel(){
    /**
     * Exactly one day is flagged selected after init or dayClick, and changeTeacher and subscribe
     * read that flag.
     */
    var dayList = MutableLiveData<MutableList<DayEntity>>(mutableListOf())
    var teacherInfo = MutableLiveData<TeacherEntity>()
    var morningList = MutableLiveData<MutableList<TimeEntity>>(mutableListOf())
    var afterList = MutableLiveData<MutableList<TimeEntity>>(mutableListOf())
    var nightList = MutableLiveData<MutableList<TimeEntity>>(mutableListOf())

    /**
     * Booking length in minutes; MINUTE_2 (50) means the clicked slot and the slot after it are
     * selected together.
     */
    var timeIntervalType = MutableLiveData(MINUTE_2)
    /**
     * Set after each timetable reply to whether any slot of the requested day came back bookable.
     */
    var hasCanSelect = MutableLiveData(false)

    init {
        initDayList()
    }

    private fun initDayList(){
        val days = mutableListOf<DayEntity>()
        val cal = Calendar.getInstance()
        // cal.time is read before the calendar moves on, so the first entry is the current day and
        // 28 entries cover four weeks.
        for (i in 1..4*7){
            val day = DayEntity().apply {
                date = cal.time
                isSelect = false
            }
            days.add(day)
            cal.addOnDay()
        }
        // Gives new slot objects, dropping any selection or availability held on the old ones.
        initTimeList()
        // Today starts selected; its availability is fetched once a teacher is set through
        // changeTeacher.
        days[0].isSelect = true
        dayList.value = days
    }

    /**
     * Slots are 30 minutes apart and matched by their "HH:mm" text in reflasTimeList and
     * subscribe.
     */
    private fun initTimeList(){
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

    /**
     * 日期选择改变
     */
    fun dayClick(dayEntity: DayEntity){
        dayList.value?.let {
            it.forEach { day ->
                day.isSelect = day.date == dayEntity.date
            }
            // The elements were changed in place, so the same list is assigned again to notify
            // observers.
            dayList.value = it
        }
        // Slots are reset before the request so the previous day's availability does not stay
        // visible while the new day loads.
        initTimeList()
        getDate(dayEntity.date)
    }

    /**
     * 时间选择
     */
    fun timeClick(timeEntity: TimeEntity){
        // All three lists run through timeChangeSelect; unmatched entries are cleared, so clicking
        // an afternoon slot also deselects any morning or evening slot.
        morningList.value?.let {
            morningList.value = timeChangeSelect(it, timeEntity)
        }
        afterList.value?.let {
            afterList.value = timeChangeSelect(it, timeEntity)
        }
        nightList.value?.let {
            nightList.value = timeChangeSelect(it, timeEntity)
        }
    }

    var allCanSelect = false

    /**
     * 改变时间集合选中状态
     */
    private fun timeChangeSelect(timeList: MutableList<TimeEntity>, item: TimeEntity): MutableList<TimeEntity>{
        // -1 means no second slot is to be marked.
        var selectNextIndex = -1
        timeList.forEachIndexed { index, timeEntity ->
            if (timeEntity.time == item.time){
                timeEntity.isSelect = true
                // In 25-minute mode only the clicked slot is marked.
                if (timeIntervalType.value != MINUTE_2) return@forEachIndexed
                // 选中50分钟
                val nextIndex = index + 1
                // A 50-minute booking takes the clicked slot plus the next one, e.g. 10:00 and
                // 10:30. If there is no next slot or it is not bookable, the duration drops to 25
                // minutes.
                if (nextIndex < timeList.size && timeList[nextIndex].canSelect){
                    // Marking is deferred past the loop, because the loop would otherwise reset
                    // this later index to false when it reaches it.
                    selectNextIndex = nextIndex
                }else{
                    // 不可选，修正时长为25分钟
                    timeIntervalType.value = MINUTE_1
                }
            }else{
                timeEntity.isSelect = false
            }
        }
        if (selectNextIndex != -1) timeList[selectNextIndex].isSelect = true
        return timeList
    }

    /**
     * Holds the latest timetable request so that the next getDate can cancel it.
     */
    private var dateJob: Job? = null

    private fun getDate(date: Date){
        // The server takes a list of epoch milliseconds; only one day is sent.
        val dates = mutableListOf(date.time)
        // An earlier day's request is cancelled, so its slots never reach the current day's lists.
        dateJob?.cancel()
        dateJob = viewModelScope.launchSafe{
            // 请求
            val param = mapOf("dateList" to dates, "teacherId" to teacherInfo.value?.teacherId)
            val request = PostNetworkCall("/timetable/platform/info", param)
            val entity = request.awaitData<AppointClassEntity>(true)
            // Cleared before the scan; reflasTimeList sets it when any status is bookable.
            allCanSelect = false
            val dayTimeList = entity.teacherTimetableDTOList
            // 获取对应的数据
            dayTimeList.forEach {item ->
                if (equalsDate(date, Date(item.date))){
                    // Each status is applied to all three lists, but a time string exists in only
                    // one of them, so only one entry changes.
                    item.statusList.forEach {
                        morningList.value = reflasTimeList(morningList.value ?: mutableListOf(), it)
                        afterList.value = reflasTimeList(afterList.value ?: mutableListOf(), it)
                        nightList.value = reflasTimeList(nightList.value ?: mutableListOf(), it)
                    }
                }
            }
            hasCanSelect.value = allCanSelect
        }
    }

    /**
     * 修改数据可用状态
     */
    private fun reflasTimeList(timeList: MutableList<TimeEntity>, timeStatus: TimeStatusEntity): MutableList<TimeEntity>{
        timeList.forEach {
            // The status timestamp is formatted to "HH:mm"; a 14:30 status updates only the
            // "14:30" afternoon entry, and statuses with no matching slot are ignored.
            if(dayToString(Date(timeStatus.time), "HH:mm") == it.time){
                it.canSelect = timeStatus.status == TimeStatusEntity.SELECT_ABLE
                if (timeStatus.status == TimeStatusEntity.SELECT_ABLE) allCanSelect = true
                // Kept on the slot so that a later booking can send it as timetableId.
                it.timetableId = timeStatus.timetableId
            }
        }
        return timeList
    }

    /**
     * 更改老师
     */
    fun changeTeacher(teacherEntity: TeacherEntity){
        teacherInfo.value = teacherEntity

        // 重置时间数据
        initTimeList()

        // Reloads availability of the selected day for the new teacher.
        dayList.value?.forEach {
            if (it.isSelect) {
                getDate(it.date)
            }
        }
    }

    /**
     * 修改上课时长的点击事件
     */
    fun changeTimeType(timeType: Int){
        // Only stores the length; changeTimeSelect adjusts the current selection to it.
        timeIntervalType.value = timeType
    }

    /**
     * 时长切换，如果存在两个选中的项，则取消最后一项或添加最后一项
     */
    fun changeTimeSelect(){
        // Each list is re-posted only when changeTimeSelect reports that it changed something.
        morningList.value?.let {
            if (changeTimeSelect(it)){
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

    /**
     * 时长切换，如果存在两个选中的项，则取消最后一项或添加最后一项
     */
    fun changeTimeSelect(timeList: MutableList<TimeEntity>): Boolean{
        // In 25-minute mode the first selected slot is kept and later ones are cleared, so 10:00
        // and 10:30 become 10:00 alone. In 50-minute mode a selected slot whose successor is
        // bookable and unselected gains that successor, so 10:00 becomes 10:00 and 10:30.
        var selectNextIndex = -1
        var changed = false
        var hasSelect = false
        timeList.forEachIndexed { index, timeEntity ->
            when(timeIntervalType.value){
                MINUTE_1 ->{
                    if (timeEntity.isSelect){
                        if (hasSelect){
                            timeEntity.isSelect = false
                            changed = true
                        } else {
                            hasSelect = true
                        }
                    }
                }
                MINUTE_2 ->{
                    // The index check stops the lookahead at the last slot; if the successor is
                    // not bookable, nothing changes here and the length stays at 50.
                    if (timeEntity.isSelect && (index < timeList.size-1 ) && timeList[index + 1].canSelect && !timeList[index + 1].isSelect){
                        selectNextIndex = index + 1
                    }
                }
            }
        }
        if (selectNextIndex != -1){
            timeList[selectNextIndex].isSelect = true
            changed = true
        }
        return changed
    }

    /**
     * Fetches the teacher, then changeTeacher stores it and loads availability for the selected
     * day.
     */
    fun initTeacherInfo(teacherId: String){
        viewModelScope.launchSafe {
            val param = mapOf("teacherId" to teacherId)
            val request = GetNetworkCall("/teacher/info", param)
            val entity = request.awaitData<TeacherEntity>(true)
            changeTeacher(entity)
        }
    }

    /**
     * 是否可预约
     */
    fun subscribeAble(): Boolean {
        // Returns true as soon as any slot in any period is selected.
        morningList.value?.let {
            it.forEach { time ->
                if (time.isSelect) return true
            }
        }
        afterList.value?.let {
            it.forEach { time ->
                if (time.isSelect) return true
            }
        }
        nightList.value?.let {
            it.forEach { time ->
                if (time.isSelect) return true
            }
        }
        return false
    }

    /**
     * 选择预约
     */
    fun subscribe(success: (String) -> Unit){
        // 上午
        morningList.value?.let {
            // Each period is booked separately, with success called once per finished request.
            subscribe(it, success)
        }
        // 下午
        afterList.value?.let {
            subscribe(it, success)
        }
        // 晚上
        nightList.value?.let {
            subscribe(it, success)
        }
    }

    /**
     * Only the first selected slot of a list is booked; in 50-minute mode its successor is covered
     * by the duration sent with it.
     */
    private fun subscribe(timeList: MutableList<TimeEntity>, success: (String) -> Unit){
        timeList.forEach {
            if (it.isSelect) {
                // 选中的，获取年月日+时分的时间戳
                dayList.value?.forEach { day ->
                    if (day.isSelect){
                        // The selected day as "yyyy-MM-dd" plus the slot time, such as " 14:30",
                        // is parsed back to a timestamp in milliseconds.
                        val dateString = dayToString(day.date, "yyyy-MM-dd") + " " +it.time
                        val startTime = stringToLong(dateString, "yyyy-MM-dd HH:mm")
                        subscribe(startTime, it.timetableId, success)
                    }
                }
                // Leaves this list after its first selected slot, so the following slots are not
                // booked separately.
                return
            }
        }
    }

    /**
     * 预约
     */
    private fun subscribe(time: Long,timetableId: String, success: (String) -> Unit){
        // The length is sent as 1 for 25 minutes and 2 for 50 minutes; success receives the
        // returned course id.
        viewModelScope.launchSafe {
            val param = mapOf("time" to time,
                // 时长类型
                "timeIntervalType" to if (timeIntervalType.value == MINUTE_1) 1 else 2,
                "timetableId" to timetableId)
            val request = PostNetworkCall("/course/appointment/free/course", param)
            val entity = request.awaitData<CourseIdEntity>(true)
            success(entity.id)
        }
    }

    companion object{
        const val MINUTE_2 = 50
        const val MINUTE_1 = 25
    }

}

/**
 * 发起请求并挂起，直到得到解析后的结果；取消协程时同时取消请求
 */
private suspend inline fun <reified T> NetworkCall.awaitData(showToast: Boolean): T =
    suspendCancellableCoroutine { continuation ->
        val call = createCall()
        // enqueue runs the request off the caller's thread; the callbacks below resume the
        // suspended coroutine.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Transport failures reach the caller as NetworkException, with an empty message
                // when the IOException has none.
                continuation.resumeWithException(NetworkException(e.message ?: ""))
            }

            override fun onResponse(call: Call, response: Response) {
                // The string passed to the lambda is handed to parseResponse as the reply content.
                DealWithResponseUtil.dealWithResponse(response, continuation, showToast = showToast) {
                    parseResponse(it, continuation)
                }
            }
        })
        // Cancelling the coroutine cancels the HTTP call as well, unless the call is already
        // cancelled.
        continuation.invokeOnCancellation {
            if (!call.isCanceled()) {
                call.cancel()
            }
        }
    }

/**
 * 取出 data 字段（没有时使用整个内容）并解析为目标类型
 */
private inline fun <reified T> parseResponse(content: String, continuation: CancellableContinuation<T>) {
    try {
        // A new Moshi adapter for T's class is built on every call.
        val adapter = Moshi.Builder().build().adapter(T::class.java)
        val jsonObject = JSONObject(content)
        // When "data" is present and not null, its text is parsed; otherwise the whole body is
        // used, so replies without that wrapper still parse.
        val data = if (!jsonObject.isNull("data")) jsonObject.optString("data") else content
        // String targets are returned as they are, without Moshi.
        if (T::class.java == String::class.java) {
            continuation.resume(data as T)
        } else {
            Timber.d("parseData,json:$data")
            val result = adapter.fromJson(data)
            Timber.d("parseData,t:$result")
            // Moshi returns null for a JSON null, which is treated as a parse failure.
            if (result == null) {
                throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $content")
            }
            continuation.resume(result)
        }
    } catch (e: Exception) {
        // Every exception, including the one thrown just above, is wrapped again, so parse errors
        // always reach the caller as ParseDataException with the raw content attached.
        Timber.d("parseData,error")
        val message = e.message ?: ""
        continuation.resumeWithException(
            ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: $message content: $content")
        )
    }
}
