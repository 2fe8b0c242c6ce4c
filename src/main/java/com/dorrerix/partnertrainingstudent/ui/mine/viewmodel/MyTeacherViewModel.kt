/*
 * Loads a teacher list from "/private/teacher/list" into LiveData and removes teachers through
 * "/private/teacher/delete". getData wraps an OkHttp callback in a cancellable coroutine, parses
 * the body into TeacherEntity objects with Moshi and sets isRefreshing around the request. delete
 * posts the removal, then drops the teacher from the cached list and posts a RefreshHomePageEvent
 * on the default EventBus. delete expects teacherList to already hold a list from getData.
 */
package com.dorrerix.partnertrainingstudent.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.isJSONObject
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

class MyTeacherViewModel : ViewModel() {

    val teacherList = MutableLiveData<List<TeacherEntity>>()

    val isRefreshing = MutableLiveData<Boolean>()

    init {
        // Loading starts at construction, so observers get data without calling getData
        // themselves.
        getData()
    }

    fun getData() {
        viewModelScope.launchSafe(
            error = { isRefreshing.value = false }
        ) {
            // Set to true before the request; it is set back to false after a successful load, and
            // by the error handler when the block throws.
            isRefreshing.value = true
            val networkCall = GetNetworkCall("/private/teacher/list", emptyMap())
            // The coroutine stays suspended until a callback resumes the continuation, and the
            // result is assigned after resuming in viewModelScope.
            teacherList.value = suspendCancellableCoroutine<List<TeacherEntity>> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A failed request resumes with a NetworkException, so the suspended call
                        // throws here instead of returning a list.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) {
                            Timber.d("dealWithList $it")
                            Timber.d("parseDataList $it")
                            try {
                                val list = ArrayList<TeacherEntity>()
                                // An empty body or "{}" resumes with an empty list rather than an
                                // error.
                                if (it.isNotEmpty() && it != "{}") {
                                    // the list may be wrapped in a "data" field of a JSON object
                                    val arrayText = if (it.isJSONObject()) JSONObject(it).optString("data") else it
                                    val array = JSONArray(arrayText)
                                    if (TeacherEntity::class.java.name == String::class.java.name) {
                                        for (i in 0 until array.length()) {
                                            list.add(array.getString(i) as TeacherEntity)
                                        }
                                    } else {
                                        val adapter = Moshi.Builder().build().adapter(TeacherEntity::class.java)
                                        for (i in 0 until array.length()) {
                                            // Elements that Moshi returns as null are skipped, but
                                            // a malformed element throws and fails the whole parse
                                            // with ParseDataException.
                                            adapter.fromJson(array.optString(i))?.let { entity -> list.add(entity) }
                                        }
                                    }
                                    continuation.resume(list)
                                } else {
                                    continuation.resume(list)
                                }
                            } catch (e: Exception) {
                                continuation.resumeWithException(
                                    ParseDataException("解析网络数据错误 parseDataList: ${e.message ?: ""} content: $it")
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cancelled, also
                // cancels the pending HTTP call.
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            isRefreshing.value = false
        }
    }

    /**
     * 删除
     */
    fun delete(teacherId: String) {
        viewModelScope.launchSafe {
            Network.postOnly("/private/teacher/delete", mapOf("teacherId" to teacherId))
            // Editing a copy gives LiveData a new list instance; only the first teacher with a
            // matching teacherId is removed, and if none matches, remove(null) leaves the list
            // unchanged.
            val list = teacherList.value!!.toMutableList()
            val targetEntity = list.find { it.teacherId == teacherId }
            list.remove(targetEntity)
            teacherList.value = list
            // Posted only after postOnly returns without throwing.
            EventBus.getDefault().post(RefreshHomePageEvent())
        }
    }

}
