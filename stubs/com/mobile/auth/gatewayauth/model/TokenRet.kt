// Stands in for the phone sign-in SDK: a result as its listener gets it in JSON.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(val code: String, val msg: String, val token: String) {
    companion object {
        fun fromJson(s: String): TokenRet = JSONObject(s).let {
            TokenRet(it.optString("code"), it.optString("msg"), it.optString("token"))
        }
    }
}
