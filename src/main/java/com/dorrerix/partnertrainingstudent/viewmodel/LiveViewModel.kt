/*
 * Fetches room details for a course record and publishes them through LiveData, and also holds
 * course, picture-list and coordinate state for the screen that uses it. getRoomInfo wraps an
 * OkHttp callback call in a cancellable coroutine, so the callback's success or failure either
 * fills roomEntity or ends in the caller's error lambda.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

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
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.entity.RoomEntity
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException

class LiveViewModel : ViewModel() {

    /**
     * Assigned only after a room request resumes successfully, so observers see each parsed room
     * and never a failed one.
     */
    var roomEntity = MutableLiveData<RoomEntity>()

    var mCallEnd:Boolean = false

    /**
     * The error lambda is handed to launchSafe as its failure handler, which covers network
     * failures, error responses and parse failures.
     */
    fun getRoomInfo(courseRecordId: String, error: () -> Unit) {
        viewModelScope.launchSafe(error = {
            error()
        }) {
            val networkCall: NetworkCall = GetNetworkCall(
                "/room",
                params = mapOf("courseRecordId" to courseRecordId)
            )
            // Suspends until a callback resumes the continuation; a failure result throws here, so
            // roomEntity keeps its old value.
            roomEntity.value = suspendCancellableCoroutine<RoomEntity> { continuation ->
                val okCall = networkCall.createCall()
                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null exception message becomes an empty string.
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The continuation is passed in as well, so the utility can resume it on a
                        // bad response before the lambda ever gets the body.
                        DealWithResponseUtil.dealWithResponse(
                            response,
                            continuation,
                            showToast = true
                        ) { content: String ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(RoomEntity::class.java)
                                val json = JSONObject(content)
                                // Use the "data" field when present, otherwise the whole body
                                val data = if (!json.isNull("data")) json.optString("data") else content
                                Timber.d("parseData,json:$data")
                                val entity = adapter.fromJson(data)
                                Timber.d("parseData,t:$entity")
                                // Moshi returns null for a literal null body, which is turned into
                                // an error here.
                                if (entity == null) {
                                    throw ParseDataException("解析网络数据错误 parseData1 content: $content")
                                }
                                continuation.resumeWith(Result.success(entity))
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWith(
                                    Result.failure(
                                        ParseDataException("解析网络数据错误 parseData2: ${e.message ?: ""} content: $content")
                                    )
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when the ViewModel is cleared, aborts the
                // HTTP call.
                continuation.invokeOnCancellation {
                    if (!okCall.isCanceled()) {
                        okCall.cancel()
                    }
                }
            }
        }
    }

    var courseDetail = CourseDetailEntity()
    var picList = ArrayList<ScoreEntity>()
    var hasInit: Boolean = false
    val imageWidth = 375.0
    val imageHeight = 600.0
    var localStartX = 0f
    var localStartY = 0f
    var localLastX = 0f
    var localLastY = 0f
    var remoteStartX = 0f
    var remoteStartY = 0f
    var remoteLastX = 0f
    var remoteLastY = 0f
    var curPosX = 0f
    var curPosY = 0f
    var imageIndex = 0
    var posX = 0f
    var posY = 0f

}
