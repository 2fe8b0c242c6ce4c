package com.dorrerix.network

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dorrerix.base.BaseValue
import okhttp3.Response
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

object DealWithResponseUtil {

    /**
     * Reads the server's envelope {"code":0,"message":"ok","data":...}. Code 0 (or no code: bare data)
     * hands the whole body to [parseData], which resumes the continuation; any other code resumes it
     * with a [NetworkException] carrying the server's message, shown as a toast when [showToast];
     * a body that is not JSON resumes it with a [ParseDataException].
     */
    fun <T> dealWithResponse(
        response: Response,
        continuation: Continuation<T>,
        showToast: Boolean,
        parseData: (String) -> Unit
    ) {
        val content = response.use { it.body?.string() ?: "" }
        val json = try {
            JSONObject(content)
        } catch (e: Exception) {
            continuation.resumeWithException(ParseDataException("解析网络数据错误 content: $content"))
            return
        }
        val code = json.optInt("code", 0)
        if (code == 0) {
            parseData(content)
            return
        }
        val message = json.optString("message")
        if (showToast && message.isNotEmpty()) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(BaseValue.context, message, Toast.LENGTH_SHORT).show()
            }
        }
        continuation.resumeWithException(NetworkException(message, code))
    }
}
