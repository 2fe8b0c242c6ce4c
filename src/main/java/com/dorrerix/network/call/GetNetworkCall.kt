/*
 * Builds a GET whose parameters are appended to the query, sent with the shared client and the
 * common headers.
 */
package com.dorrerix.network.call

import com.dorrerix.network.Network
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl

/** A GET request; the parameters go into the query. */
class GetNetworkCall(path: String, params: Map<String, Any?> = emptyMap()) : NetworkCall(path, params) {

    override fun createCall(): Call {
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            // Values go through toString. A null value adds the name alone, so page=1 and q=null
            // give ?page=1&q.
            params.forEach { (key, value) -> addQueryParameter(key, value?.toString()) }
        }.build()
        return Network.client.newCall(requestBuilder().url(httpUrl).build())
    }
}
