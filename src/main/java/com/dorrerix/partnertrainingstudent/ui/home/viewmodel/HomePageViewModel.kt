/*
 * Loads the home page summary from "/homepage/list" and splits it into LiveData for the screen.
 * getData sets isRefreshing to true and wraps an enqueued OkHttp call in
 * suspendCancellableCoroutine. It parses the body with Moshi, then sorts course records into
 * unread and waiting lists and publishes teachers, the ad flag and a HomepageHasEntity on
 * UserUtil. A load starts as soon as the ViewModel is created.
 */
package com.dorrerix.partnertrainingstudent.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.partnertrainingstudent.entity.CourseRecordEntity
import com.dorrerix.partnertrainingstudent.entity.CourseStatus
import com.dorrerix.partnertrainingstudent.entity.HomePageEntity
import com.dorrerix.partnertrainingstudent.entity.HomepageHasEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.utils.UserUtil

import com.squareup.moshi.Moshi

import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import timber.log.Timber

import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class HomePageViewModel : ViewModel() {
    val unreadList = MutableLiveData<List<CourseRecordEntity>>() //未读取的上课记录
    val waitingList =
        MutableLiveData<List<CourseRecordEntity>>() //以预约待上课
    val starTeacherList = MutableLiveData<List<TeacherEntity>>() //收藏的教练或老师
    val showAd = MutableLiveData<Boolean>() //显示广告
    val isRefreshing = MutableLiveData<Boolean>()//刷新状态


    init {
        getData()
    }

    fun getData() {
        // Set before launching so the indicator shows at once; setting a LiveData value this way
        // must happen on the main thread.
        isRefreshing.value = true
        // The error block only clears isRefreshing; the lists are written only at the end of the
        // success path, so a failed load keeps their previous values.
        viewModelScope.launchSafe(error = {
            isRefreshing.value = false
        }) {
            val networkCall: NetworkCall = GetNetworkCall("/homepage/list", emptyMap())
            // The coroutine stays suspended until one OkHttp callback resumes it with a
            // HomePageEntity or an exception.
            val data = suspendCancellableCoroutine<HomePageEntity> { continuation ->
                val okCall = networkCall.createCall()
                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null IOException message becomes an empty string, so NetworkException
                        // always gets a string.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(
                            response,
                            continuation,
                            showToast = true
                        ) { body ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(HomePageEntity::class.java)
                                val json = JSONObject(body)
                                // Unwrap the "data" field when present, otherwise parse the whole body
                                val content = if (!json.isNull("data")) {
                                    // For a body like {"data":{...}}, optString returns the nested
                                    // object as JSON text for Moshi; a missing or JSON-null data
                                    // field falls through to the whole body.
                                    json.optString("data")
                                } else {
                                    body
                                }
                                Timber.d("parseData,json:$content")
                                val result = adapter.fromJson(content)
                                Timber.d("parseData,t:$result")
                                // This exception is caught by the catch below, so callers see the
                                // parseData2 wrapping rather than this message.
                                if (result == null) {
                                    throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $body")
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                val message = e.message ?: ""
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: $message content: $body")
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cleared, also
                // cancels the in-flight HTTP request.
                continuation.invokeOnCancellation {
                    if (!okCall.isCanceled()) {
                        okCall.cancel()
                    }
                }
            }
            val unreadRecords = mutableListOf<CourseRecordEntity>()
            val waitingRecords = mutableListOf<CourseRecordEntity>()
            // Records with statuses NotStarted, InClass, Done read=false and Done read=true give
            // two waiting records and one unread record; read Done records and any other status
            // are dropped.
            data.courseRecordList.forEach {
                when (it.statusEnum) {
                    CourseStatus.NotStarted -> {
                        waitingRecords.add(it)
                    }
                    CourseStatus.Done -> {
                        if (!it.read) {
                            unreadRecords.add(it)
                        }
                    }
                    CourseStatus.InClass -> {
                        waitingRecords.add(it)
                    }
                    else -> {}
                }
            }
            // Both lists are built in full before assignment, so observers receive one complete
            // list each.
            unreadList.value = unreadRecords
            waitingList.value = waitingRecords
            starTeacherList.value = data.starTeacherList
            // The ad shows only when the response reports no appointment platform course.
            showAd.value = !data.hasAppointmentPlatformCourse

            // The three flags go to a LiveData held on UserUtil, shared beyond this ViewModel.
            UserUtil.hasEntity.value = HomepageHasEntity(
                data.hasAppointmentCourse,
                data.hasAppointmentPlatformCourse,
                data.hasTeachers
            )
            Timber.d("TimetableFragmenthasTeachers1")
            // Cleared last, so the indicator stops only after every LiveData above is updated.
            isRefreshing.value = false
        }
    }
}
