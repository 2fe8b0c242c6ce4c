/*
 * Turns each request into a suspended OkHttp call. get and post build a GetNetworkCall or
 * PostNetworkCall and hand it to request, which enqueues it on the shared client and suspends
 * until a callback resumes the continuation. DealWithResponseUtil checks the envelope and calls
 * back with the body only on success. The reified T lets request choose between returning raw text
 * and parsing with Moshi. Because the public inline functions are inlined into callers, request
 * and moshi are @PublishedApi internal.
 */
package com.dorrerix.network

import com.dorrerix.base.BaseValue
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.network.call.PostNetworkCall
import com.squareup.moshi.Moshi
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The app's requests to its server. get/post return the envelope's "data" parsed as T;
 * getOnly/postOnly only check that the server answered without an error.
 */
object Network {

    /** The server's address, from the setting "key_base_url". */
    val baseUrl: String
        get() = BaseValue.get("key_base_url", "http://localhost:18080")

    /**
     * A single client for all requests, so its connection pool and threads are shared.
     */
    val client = OkHttpClient()

    @PublishedApi
    internal val moshi: Moshi = Moshi.Builder().build()

    suspend inline fun <reified T> get(path: String, params: Map<String, Any?> = emptyMap(), showToast: Boolean = true): T =
        request(GetNetworkCall(path, params), showToast)

    suspend inline fun <reified T> post(path: String, params: Map<String, Any?> = emptyMap(), showToast: Boolean = true): T =
        request(PostNetworkCall(path, params), showToast)

    suspend fun getOnly(path: String, params: Map<String, Any?> = emptyMap(), showToast: Boolean = true) {
        // Using String as T skips Moshi, so any data shape passes; the result is dropped.
        request<String>(GetNetworkCall(path, params), showToast)
    }

    suspend fun postOnly(path: String, params: Map<String, Any?> = emptyMap(), showToast: Boolean = true) {
        request<String>(PostNetworkCall(path, params), showToast)
    }

    /** Runs the call until it answers; cancelling the coroutine cancels the call. */
    @PublishedApi
    internal suspend inline fun <reified T> request(networkCall: NetworkCall, showToast: Boolean): T =
        suspendCancellableCoroutine { continuation ->
            val call = networkCall.createCall()
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The request got no HTTP answer; the exception keeps the default code -1.
                    continuation.resumeWithException(NetworkException(e.message ?: ""))
                }

                override fun onResponse(call: Call, response: Response) {
                    DealWithResponseUtil.dealWithResponse(response, continuation, showToast) { content ->
                        try {
                            val json = JSONObject(content)
                            // "data" when present, otherwise the whole body
                            val data = if (!json.isNull("data")) json.optString("data") else content
                            if (T::class.java == String::class.java) {
                                continuation.resume(data as T)
                            } else {
                                // fromJson returns null for a JSON null, which becomes a parse
                                // error rather than a resumed value.
                                val t = moshi.adapter(T::class.java).fromJson(data)
                                    ?: throw ParseDataException("解析网络数据错误 content: $content")
                                continuation.resume(t)
                            }
                        } catch (e: Exception) {
                            // Moshi's data errors and the ParseDataException above all end here,
                            // so unreadable data always reaches the caller as ParseDataException.
                            continuation.resumeWithException(
                                ParseDataException("解析网络数据错误 ${e.message ?: ""} content: $content")
                            )
                        }
                    }
                }
            })
            continuation.invokeOnCancellation {
                if (!call.isCanceled()) {
                    call.cancel()
                }
            }
        }
}
