/* Stand-in for Taobao ACCS (the push channel under Umeng push): keeps the configuration it is given. */
package com.taobao.accs

import android.content.Context

class AccsClientConfig(val appKey: String, val appSecret: String, val tag: String) {
    class Builder {
        private var appKey = ""
        private var appSecret = ""
        private var tag = ""

        fun setAppKey(appKey: String) = apply { this.appKey = appKey }
        fun setAppSecret(appSecret: String) = apply { this.appSecret = appSecret }
        fun setTag(tag: String) = apply { this.tag = tag }
        fun build() = AccsClientConfig(appKey, appSecret, tag)
    }
}

object ACCSClient {
    val configs = HashMap<String, AccsClientConfig>()

    fun init(context: Context, config: AccsClientConfig) {
        configs[config.tag] = config
    }
}
