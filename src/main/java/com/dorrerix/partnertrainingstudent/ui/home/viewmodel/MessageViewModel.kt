/*
 * Pages a message list from the server into LiveData, using a cursor where 0 marks the next load
 * as a fresh first page. Creating the model starts the first page load and a mark-all-read
 * request. refresh cancels any running load and resets the cursor, while loadMore starts a page
 * only when none is loading and the server reported more. Each page turns an OkHttp callback into
 * a suspending call, parses it with Moshi, then replaces or extends the list. operate sends an
 * accept or reject decision and republishes the list with the changed item.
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
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.partnertrainingstudent.entity.MessageEntity
import com.dorrerix.partnertrainingstudent.entity.MessageExtraEntity
import com.dorrerix.partnertrainingstudent.entity.MessageResponseEntity
import com.dorrerix.partnertrainingstudent.entity.MessageType
import com.dorrerix.partnertrainingstudent.utils.MessageUtil

import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import timber.log.Timber

class MessageViewModel : ViewModel() {
    val messageList = MutableLiveData<List<MessageEntity>>()
    val isRefreshing = MutableLiveData<Boolean>()
    /**
     * Sent with each request and replaced by the cursor the server returns, so it only returns to
     * 0 through refresh.
     */
    private var cursor = 0
    private var hasMore = true
    /**
     * Blocks loadMore while a page is in flight; it is cleared after a successful parse and again
     * in onFinal.
     */
    private var isLoading = false
    /**
     * Kept so refresh can cancel a page that is still loading.
     */
    private var loadJob: Job? = null

    init {
        getData()
        readAll()
    }

    private fun readAll() {
        viewModelScope.launchSafe {
            Network.getOnly("/message/read/all")
        }
    }

    private fun getData() {
        // A failed page frees loadMore too, so the same page can be asked for again.
        loadJob = viewModelScope.launchSafe(onFinal = {
            isLoading = false
            isRefreshing.value = false
        }) {
            isLoading = true
            val refresh = cursor == 0
            if (refresh) isRefreshing.value = true
            Timber.d("MessageViewModel $refresh")
            val networkCall = GetNetworkCall("/message/list", mapOf("cursor" to cursor))
            // Suspends until the callback resumes with a parsed page or an exception; an exception
            // ends the block before cursor, hasMore or the list change.
            val response = suspendCancellableCoroutine<MessageResponseEntity> { continuation ->
                val okCall = networkCall.createCall()
                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { content ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(MessageResponseEntity::class.java)
                                val json = JSONObject(content)
                                // Unwrap the "data" field when present, otherwise parse the whole body
                                val data = if (!json.isNull("data")) json.optString("data") else content
                                Timber.d("parseData,json:$data")
                                // Moshi returns null when the payload is a JSON null; the
                                // exception thrown below is caught by this same try, so callers
                                // get the parseData2 wrapper.
                                val result = adapter.fromJson(data)
                                Timber.d("parseData,t:$result")
                                if (result == null) {
                                    throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $content")
                                }
                                continuation.resume(result)
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                val message = e.message ?: ""
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: $message content: $content")
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, as refresh does through loadJob, also cancels the HTTP
                // call.
                continuation.invokeOnCancellation {
                    if (!okCall.isCanceled()) okCall.cancel()
                }
            }
            isLoading = false
            if (refresh) isRefreshing.value = false
            cursor = response.cursor
            hasMore = response.hasMore
            val entries = response.entries
            // An empty page still updates cursor and hasMore but leaves the shown list as it was,
            // even on a refresh.
            if (entries.isEmpty()) return@launchSafe
            entries.forEach {
                // Each entry's extra string is decoded into extraData, which operate later
                // changes.
                it.extraData = Moshi.Builder().build().adapter(MessageExtraEntity::class.java).fromJson(it.extra)
            }
            // A refresh replaces the list. A later page, sent with a nonzero cursor, is appended
            // to a copy. For example, 20 items plus a 20-item page publish a new 40-item list.
            if (messageList.value != null && !refresh) {
                val cur = messageList.value!!.toMutableList()
                cur.addAll(entries)
                messageList.value = cur
            } else messageList.value = entries
        }
    }

    fun refresh() {
        Timber.d("MessageViewModel refresh")
        // A page still loading is cancelled, so it can't land on the refreshed list. Resetting
        // cursor to 0 makes getData treat this request as a refresh.
        loadJob?.cancel()
        cursor = 0
        hasMore = true
        getData()
    }

    fun loadMore() {
        Timber.d("MessageViewModel loadMore")
        // Skips the call while a page is in flight or after the server set hasMore to false.
        if (isLoading || !hasMore) return
        getData()
    }

    fun operate(agree: Boolean, entity: MessageEntity) {
        MessageUtil.teacherOperate(agree, entity.messageId)
        val cur = messageList.value?.toMutableList() ?: return
        // The same entity object is changed in place and put back at its index. A new list is then
        // assigned, so LiveData emits a new reference and observers redraw.
        val index = cur.indexOf(entity)
        entity.extraData?.showType = if (agree) MessageType.InvitePassed.showType else MessageType.InviteRejected.showType
        cur.removeAt(index)
        cur.add(index, entity)
        messageList.value = cur
    }
}
