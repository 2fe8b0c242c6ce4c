/*
 * Adapts an OkHttp Callback to a suspended coroutine waiting for a TeacherEntity. Transport
 * failures resume it with a NetworkException, and responses go to DealWithResponseUtil with
 * TeacherInfoResponseParser, which resumes it with the parsed entity or a ParseDataException.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

internal class TeacherInfoCallback(private val continuation: CancellableContinuation<TeacherEntity>, private val networkCall: NetworkCall, private val showToast: Boolean) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A null exception message becomes an empty string.
        continuation.resumeWithException(NetworkException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = showToast, parseData = TeacherInfoResponseParser(continuation))
    }
}
