/*
 * Turns a response body into a WhiteBoardEntity with Moshi and resumes the coroutine continuation
 * with it. A malformed body or a failed conversion resumes the continuation with a
 * ParseDataException instead.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import com.squareup.moshi.Moshi
import com.dorrerix.network.ParseDataException
import com.dorrerix.partnertrainingstudent.entity.WhiteBoardEntity
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ReloadImageResponseParser(
    private val continuation: CancellableContinuation<Any>
) : Function1<String, Unit> {
    override fun invoke(json: String) {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(WhiteBoardEntity::class.java)
            // Unwraps the envelope. For {"code":0,"data":{"id":1}}, info becomes {"id":1}. When
            // "data" is missing or JSON null, the whole body is parsed.
            val info = kotlin.run {
                // Throws a JSONException when the body is not a JSON object, which the catch below
                // turns into a ParseDataException.
                val jsonObject = JSONObject(json)
                if (!jsonObject.isNull("data")) {
                    jsonObject.optString("data")
                } else {
                    json
                }
            }
            if (WhiteBoardEntity::class.java == String::class.java) {
                continuation.resume(info)
            } else {
                Timber.d("parseData,json:$info")
                val entity = jsonAdapter.fromJson(info)
                Timber.d("parseData,t:$entity")
                if (entity == null) {
                    // Thrown so the catch below reports it as a parse failure
                    throw ParseDataException("解析网络数据错误 parseData1 content: $json")
                } else {
                    continuation.resume(entity)
                }
            }
        } catch (e: Exception) {
            Timber.d("parseData,error")
            // The message includes the full original body, so the content that failed to parse
            // shows up wherever the exception is reported.
            continuation.resumeWithException(ParseDataException("解析网络数据错误 parseData2: ${e.message ?: ""} content: $json"))
        }
    }
}
