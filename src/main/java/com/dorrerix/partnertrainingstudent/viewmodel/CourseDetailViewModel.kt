/*
 * Loads one course record's details from the server into couresDetail and can ask the server to
 * cancel that record. initData wraps an asynchronous OkHttp request in a suspending coroutine, so
 * the parsed entity is assigned once the callback resumes it. Cancelling the coroutine cancels the
 * HTTP call. cancel reads the id from couresDetail, so it expects initData to have loaded it
 * first.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

class CourseDetailViewModel() : ViewModel() {
    /**
     * Starts as an empty CourseDetailEntity until initData replaces it, and its id feeds cancel.
     */
    var couresDetail: MutableLiveData<CourseDetailEntity> = MutableLiveData(CourseDetailEntity())

    fun initData(courseId: String) {
        viewModelScope.launchSafe {
            val networkCall = GetNetworkCall(
                "/course/info", mapOf(
                    "courseRecordId" to courseId
                )
            )
            // Suspends until onFailure, the response handler or cancellation resumes the
            // continuation; a resumed exception is thrown here and no value is assigned.
            couresDetail.value = suspendCancellableCoroutine<CourseDetailEntity> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Transport failures surface as NetworkException with the IOException
                        // message, or an empty message when it has none.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // DealWithResponseUtil also receives the continuation, and the lambda gets
                        // the body text and resumes it with the parsed entity or a
                        // ParseDataException.
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { json ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(CourseDetailEntity::class.java)
                                val jsonObject = JSONObject(json)
                                // Unwrap the "data" field when present, otherwise parse the whole body
                                val data = if (!jsonObject.isNull("data")) jsonObject.optString("data") else json
                                val type: Class<*> = CourseDetailEntity::class.java
                                if (type == String::class.java) {
                                    continuation.resume(data as CourseDetailEntity)
                                } else {
                                    Timber.d("parseData,json:$data")
                                    val entity = adapter.fromJson(data)
                                    Timber.d("parseData,t:$entity")
                                    if (entity == null) {
                                        // This throw is caught by the catch below and rewrapped,
                                        // so callers see the parseData2 message containing it.
                                        throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $json")
                                    }
                                    continuation.resume(entity)
                                }
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: ${e.message ?: ""} content: $json")
                                )
                            }
                        }
                    }
                })
                // If the coroutine is cancelled, for example when viewModelScope ends with the
                // ViewModel, the pending request is cancelled too.
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
        }
    }

    fun cancel(success: () -> Unit) {
        viewModelScope.launchSafe {
            Network.getOnly(
                "/course/cancel", mapOf(
                    "courseRecordId" to couresDetail.value?.id
                )
            )
            // Runs only after getOnly returns without throwing.
            success()
        }
    }
}
