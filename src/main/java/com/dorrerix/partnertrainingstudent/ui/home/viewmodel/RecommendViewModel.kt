/*
 * Loads recommendation cards once, when the view model is created, and publishes them through
 * recommendList; report sends a single card back to the server. The load wraps an OkHttp enqueue
 * in suspendCancellableCoroutine, so the callback resumes the coroutine and cancelling
 * viewModelScope cancels the request. Parsing accepts either a bare JSON array or an object
 * holding the array under "data", and converts each element with a Moshi adapter.
 */
package com.dorrerix.partnertrainingstudent.ui.home.viewmodel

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
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.partnertrainingstudent.entity.RecommendEntity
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

class RecommendViewModel : ViewModel() {

    val recommendList = MutableLiveData<List<RecommendEntity>>()

    init {
        viewModelScope.launchSafe {
            val networkCall: NetworkCall =
                GetNetworkCall(Network.baseUrl + "/base/app/recommend/card", emptyMap())
            // The LiveData is set only when the continuation resumes with a list. A resumed
            // exception leaves this assignment and leaves recommendList unchanged.
            recommendList.value = suspendCancellableCoroutine<List<RecommendEntity>> { continuation ->
                val call = networkCall.createCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The parsing lambda resumes the continuation itself, with the list on
                        // success or with a ParseDataException on failure.
                        DealWithResponseUtil.dealWithResponse(
                            response,
                            continuation,
                            showToast = true
                        ) { content ->
                            Timber.d("dealWithList $content")
                            Timber.d("parseDataList $content")
                            try {
                                val list = ArrayList<RecommendEntity>()
                                // Empty content or "{}" skips parsing, so the continuation resumes
                                // with an empty list instead of an error.
                                if (content.isNotEmpty() && content != "{}") {
                                    // The payload is either a bare array or an object wrapping it in "data"
                                    val data = if (content.isJSONObject()) {
                                        // If "data" is absent, optString returns an empty string.
                                        // JSONArray then throws, and the catch below turns that
                                        // into a ParseDataException.
                                        JSONObject(content).optString("data")
                                    } else {
                                        content
                                    }
                                    val array = JSONArray(data)
                                    val adapter = Moshi.Builder().build().adapter(RecommendEntity::class.java)
                                    for (i in 0 until array.length()) {
                                        // Each element is turned back into a string and parsed on
                                        // its own. Elements that parse to null are skipped, so the
                                        // list can be shorter than the array.
                                        adapter.fromJson(array.optString(i))?.let { list.add(it) }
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
                // Cancelling the coroutine cancels the in-flight call. The isCanceled check avoids
                // cancelling it twice.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            }
        }
    }

    /**
     * Posts the card id with type 1 and ignores the result. The request runs in viewModelScope.
     */
    fun report(cardId: String) {
        viewModelScope.launchSafe {
            Network.postOnly(
                Network.baseUrl + "/base/app/recommend/card/report",
                mapOf(
                    "cardId" to cardId,
                    "type" to 1
                )
            )
        }
    }
}
