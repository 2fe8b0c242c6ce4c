package com.dorrerix.network.call

import com.dorrerix.base.BaseValue
import com.dorrerix.network.Network
import okhttp3.Call
import okhttp3.Request

/**
 * One request to the server: a path under [Network.baseUrl] (or a full address) and its parameters.
 * Every request carries the session token and the client headers.
 */
abstract class NetworkCall(val path: String, val params: Map<String, Any?>) {

    protected val url: String
        get() = if (path.startsWith("http")) path else Network.baseUrl + path

    abstract fun createCall(): Call

    protected fun requestBuilder(): Request.Builder = Request.Builder()
        .header("qz-token", BaseValue.token)
        .header(
            "qz-package", BaseValue.appName
                    + "_android:" + BaseValue.get("key_channel", "") + ":" +
                    BaseValue.get("key_version", "")
        )
        .header("qz-client", BaseValue.get("key_device_id", "") + "_" + BaseValue.appName + "_android")
        .header("qz-lang", BaseValue.get("key_language", ""))
        .header("qz-tz", BaseValue.get("key_time_zone", ""))
}
