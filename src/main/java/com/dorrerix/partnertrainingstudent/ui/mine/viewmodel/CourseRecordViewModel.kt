/*
 * Loads course records for the mine screen and publishes them through LiveData, along with a flag
 * that is true while a load is running. getData picks the endpoint: all courses when no teacher is
 * given, or that teacher's courses otherwise. getList turns an OkHttp callback into a suspending
 * call, takes the response content from DealWithResponseUtil and parses a JSON array into typed
 * items with Moshi.
 */
package com.dorrerix.partnertrainingstudent.ui.mine.viewmodel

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
import com.dorrerix.network.isJSONObject
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CourseRecordViewModel : ViewModel() {
    /**
     * Replaced as a whole on each successful load; the list is not merged with earlier results.
     */
    val courseList = MutableLiveData<List<CourseDetailEntity>>()

    val isRefreshing = MutableLiveData<Boolean>()

    fun getData(teacherEntity: TeacherEntity?) {
        // The error block clears isRefreshing, so a failed request does not leave the indicator
        // stuck on.
        viewModelScope.launchSafe(error = {
            isRefreshing.value = false
        }) {
            isRefreshing.value = true
            // A null teacher means every course; a teacher means only courses filtered by that
            // teacher's id.
            if(null == teacherEntity){
                val courses = getList<CourseDetailEntity>(
                    GetNetworkCall(
                        "/course/list",
                        params = emptyMap(),
                    )
                )
                courseList.value = courses
            }else {
                val courses = getList<CourseDetailEntity>(
                    GetNetworkCall(
                        "/course/teacher/list",
                        params = mapOf("teacherId" to teacherEntity.teacherId),
                    )
                )
                // Each returned course is given the teacher that was passed in as its teacherDTO
                // before the list is published.
                courses.forEach {
                    it.teacherDTO = teacherEntity
                }
                courseList.value = courses
            }
            isRefreshing.value = false
        }
    }

    /**
     * Enqueues the request and suspends until the response body has been parsed
     * into a list; the HTTP call is cancelled together with the coroutine.
     */
    private suspend inline fun <reified T> getList(networkCall: NetworkCall, showToast: Boolean = true): List<T> =
        suspendCancellableCoroutine { continuation ->
            val httpCall = networkCall.createCall()
            httpCall.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // An IOException with no message becomes a NetworkException with an empty
                    // message.
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }

                override fun onResponse(call: Call, response: Response) {
                    DealWithResponseUtil.dealWithResponse(response, continuation, showToast = showToast) { content ->
                        Timber.d("dealWithList $content")
                        Timber.d("parseDataList $content")
                        try {
                            val list = ArrayList<T>()
                            // Empty content or "{}" resumes with an empty list instead of failing.
                            if (content.isNotEmpty() && content != "{}") {
                                // An object wrapper is unwrapped to its "data" field; for
                                // {"data":[{…},{…}]} this yields a two-element array. A missing
                                // "data" gives "", which JSONArray rejects, so the result is a
                                // ParseDataException.
                                val json = if (isJSONObject(content)) JSONObject(content).optString("data") else content
                                val array = JSONArray(json)
                                // Strings are read directly, because the element type is known
                                // only through the reified T.
                                if (T::class.java.name == String::class.java.name) {
                                    for (i in 0 until array.length()) {
                                        list.add(array.getString(i) as T)
                                    }
                                } else {
                                    // A new Moshi adapter is built for each response.
                                    val adapter = Moshi.Builder().build().adapter(T::class.java)
                                    for (i in 0 until array.length()) {
                                        // Each element is turned back into JSON text and parsed;
                                        // elements the adapter maps to null are dropped.
                                        adapter.fromJson(array.optString(i))?.let { list.add(it) }
                                    }
                                }
                            }
                            continuation.resume(list)
                        } catch (e: Exception) {
                            continuation.resumeWithException(
                                ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseDataList: ${e.message ?: ""} content: $content")
                            )
                        }
                    }
                }
            })
            // Cancelling the coroutine also cancels the in-flight HTTP call, unless it is already
            // cancelled.
            continuation.invokeOnCancellation {
                if (!httpCall.isCanceled()) {
                    httpCall.cancel()
                }
            }
        }

}
