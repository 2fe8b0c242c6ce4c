/* Stand-in for Umeng's UMConfigure (common SDK set-up): keeps the settings it is given, contacts nothing. */
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey = ""
    var channel = ""
    var initialized = false
    var log = false

    fun preInit(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
    }

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        preInit(context, appKey, channel)
        initialized = true
    }

    fun setLogEnabled(enabled: Boolean) {
        log = enabled
    }

    fun setEncryptEnabled(enabled: Boolean) {}

    fun setProcessEvent(enabled: Boolean) {}
}
