/*
 * Turns a response body into a TeacherEntity and resumes the waiting coroutine with it, or with a
 * ParseDataException on any failure. The payload handed to Moshi is the body's data field when
 * that field is present and non-null, and otherwise the whole body.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import com.squareup.moshi.Moshi
import com.dorrerix.network.ParseDataException
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject
import timber.log.Timber

internal class TeacherInfoResponseParser(private val continuation: Continuation<TeacherEntity>) : (String) -> Unit {
    override fun invoke(json: String) {
        try {
            val jsonAdapter = Moshi.Builder().build().adapter(TeacherEntity::class.java)
            val rootJson = JSONObject(json)
            // JSONObject.isNull is also true for a missing key; for example, {"data":{"a":1}}
            // hands {"a":1} to Moshi.
            val data = if (rootJson.isNull("data")) json else rootJson.optString("data")
            val entity = if (TeacherEntity::class.java == String::class.java) {
                data as TeacherEntity
            } else {
                Timber.d("parseData,json:$data")
                val parsed = jsonAdapter.fromJson(data)
                Timber.d("parseData,t:$parsed")
                parsed ?: throw ParseDataException("解析网络数据错误 parseData1 content: $json")
            }
            continuation.resume(entity)
        } catch (e: Exception) {
            Timber.d("parseData,error")
            // Every exception from the try block is rewrapped here, including the
            // ParseDataException thrown for a null Moshi result, which therefore surfaces with the
            // parseData2 message.
            continuation.resumeWithException(ParseDataException("解析网络数据错误 parseData2: ${e.message ?: ""} content: $json"))
        }
    }
}
