/*
 * Stand-in for the maker's upload SDK (com.dorrerix.sdk.uploader), which can't be had: a small
 * working replacement that posts the file (multipart form) with the request's headers to its host (the
 * server stand-in's upload host) and reports the address the server answers.
 */
package com.dorrerix.sdk.uploader

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class UploadResult(val url: String)

interface UploadListener {
    fun onStarted(uploadId: String?)
    fun onProgress(uploadId: String?, uploadedSize: Int, totalSize: Int)
    fun onSuccess(uploadId: String?, uploadResult: UploadResult?)
    fun onError(uploadId: String?, code: Int, reason: String?)
    fun onCancelled(uploadId: String?)
}

object Uploader {
    private val client = OkHttpClient()

    fun enqueue(request: Request, listener: UploadListener) {
        val file = request.file
        val uploadId = System.nanoTime().toString()
        val host = request.host.toString().toHttpUrl()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("bizName", file.bizName.orEmpty())
            .addFormDataPart("privacy", request.privacy.toString())
            .addFormDataPart("file", file.fileName, file.file.asRequestBody(file.mimeType.toMediaType()))
            .build()
        val http = okhttp3.Request.Builder().url(host).post(body)
        request.headers.forEach { (name, value) -> http.header(name, value) }
        listener.onStarted(uploadId)
        client.newCall(http.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onError(uploadId, -1, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                val answer = try {
                    JSONObject(response.body!!.string())
                } catch (e: Exception) {
                    JSONObject().put("code", response.code).put("message", e.message)
                }
                val address = answer.optJSONObject("data")?.optString("url").orEmpty()
                if (answer.optInt("code", -1) != 0 || address.isEmpty()) {
                    listener.onError(uploadId, answer.optInt("code", -1), answer.optString("message"))
                } else {
                    val size = file.file.length().toInt()
                    listener.onProgress(uploadId, size, size)
                    listener.onSuccess(uploadId, UploadResult(address))
                }
            }
        })
    }
}
