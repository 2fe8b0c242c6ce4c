package com.dorrerix.network.call

import com.dorrerix.network.Network
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** A POST request; the parameters go as a JSON object in the body (lists become arrays). */
class PostNetworkCall(path: String, params: Map<String, Any?> = emptyMap()) : NetworkCall(path, params) {

    override fun createCall(): Call {
        val body = JSONObject(params).toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        return Network.client.newCall(requestBuilder().url(url).post(body).build())
    }
}
