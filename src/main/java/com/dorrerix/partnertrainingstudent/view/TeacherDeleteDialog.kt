/*
 * Confirmation dialog for deleting a teacher. Showing it puts the teacher's name in the title,
 * posts the teacher id to the server inside a coroutine, and writes the returned text into the
 * description. The OkHttp callback is bridged to a suspending call, and the dialog's MainScope
 * ties that request to the dialog's lifetime, so dismissing cancels it. The confirm button
 * dismisses before running the caller's delete callback, while cancel only dismisses.
 */
package com.dorrerix.partnertrainingstudent.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.network.call.PostNetworkCall
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import kotlinx.android.synthetic.main.dialog_teacher_delete.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TeacherDeleteDialog(context: Context) : Dialog(context, R.style.tips_dialog) {

    /**
     * Built on first use in show. dismiss cancels it, which also cancels any request still
     * pending.
     */
    private val mainScope by lazy { MainScope() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_teacher_delete)
    }

    override fun dismiss() {
        super.dismiss()
        mainScope.cancel()
    }

    @SuppressLint("SetTextI18n")
    fun show(entity: TeacherEntity, delete: () -> Unit) {
        // super.show() comes first because onCreate, and so setContentView, only runs once the
        // dialog is shown. tvTitle and the other views are looked up from that layout.
        super.show()
        tvTitle.text = "确定删除${entity.name}老师吗？"
        mainScope.launchSafe {
            val networkCall: NetworkCall = PostNetworkCall(
                "/private/teacher/delete/content",
                mapOf("teacherId" to entity.teacherId)
            )
            // Suspends until one of the OkHttp callbacks resumes the continuation. Those callbacks
            // run off the main thread, but the coroutine resumes on MainScope's main dispatcher,
            // so setting tvDescription afterwards happens on the UI thread.
            val result = suspendCancellableCoroutine<String> { continuation ->
                val realCall = networkCall.createCall()
                realCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // An IOException with no message becomes a NetworkException with an empty
                        // message.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The lambda's content must parse as a JSON object. Otherwise JSONObject
                        // throws and the catch below reports it.
                        DealWithResponseUtil.dealWithResponse(
                            response,
                            continuation,
                            showToast = true
                        ) { content: String ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(String::class.java)
                                val jsonObject = JSONObject(content)
                                // Use the "data" field when present, otherwise the whole body
                                val data = if (!jsonObject.isNull("data")) {
                                    // For example, content {"code":0,"data":"ok"} yields ok, while
                                    // {"code":0} or {"data":null} falls back to the whole body.
                                    jsonObject.optString("data")
                                } else {
                                    content
                                }
                                if (String::class.java == String::class.java) {
                                    continuation.resume(data)
                                } else {
                                    Timber.d("parseData,json:$data")
                                    val parsed = adapter.fromJson(data)
                                    Timber.d("parseData,t:$parsed")
                                    if (parsed == null) {
                                        throw ParseDataException("解析网络数据错误 parseData1 content: $content")
                                    }
                                    continuation.resume(parsed)
                                }
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                // Any parsing failure, including a body that is not a JSON object,
                                // resumes with a ParseDataException carrying the error message and
                                // the raw content.
                                continuation.resumeWithException(
                                    ParseDataException("解析网络数据错误 parseData2: ${e.message ?: ""} content: $content")
                                )
                            }
                        }
                    }
                })
                // Registered after enqueue so that cancelling the coroutine, for instance through
                // dismiss, also cancels the OkHttp call. The isCanceled check skips a call that is
                // already cancelled.
                continuation.invokeOnCancellation {
                    if (!realCall.isCanceled()) {
                        realCall.cancel()
                    }
                }
            }
            tvDescription.text = result
        }
        cancelBtn.setSafeOnClickListener {
            dismiss()
        }
        confirmBtn.setSafeOnClickListener {
            // dismiss runs before delete, so the scope and any pending request are cancelled
            // before the caller's action starts.
            dismiss()
            delete()
        }
    }
}
