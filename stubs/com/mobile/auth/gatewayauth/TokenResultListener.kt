// Stands in for the phone sign-in SDK (one-key login with the phone's own number): its result listener.
package com.mobile.auth.gatewayauth

interface TokenResultListener {
    fun onTokenSuccess(s: String)
    fun onTokenFailed(s: String)
}
