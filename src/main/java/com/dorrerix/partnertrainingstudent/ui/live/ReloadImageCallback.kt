/*
 * Connects an asynchronous OkHttp request to a suspended coroutine. A transport failure resumes
 * the continuation with a NetworkException. A received response goes to DealWithResponseUtil along
 * with a ReloadImageResponseParser, which resumes the same continuation with the parsed
 * WhiteBoardEntity.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.call.NetworkCall
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

class ReloadImageCallback(
    private val continuation: CancellableContinuation<Any>,
    private val networkCall: NetworkCall,
    private val showToast: Boolean
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A null IOException message is passed on as an empty string, so the exception always gets
        // a non-null message.
        continuation.resumeWithException(NetworkException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        DealWithResponseUtil.dealWithResponse(
            response = response,
            continuation = continuation,
            showToast = showToast,
            parseData = ReloadImageResponseParser(continuation)
        )
    }
}
