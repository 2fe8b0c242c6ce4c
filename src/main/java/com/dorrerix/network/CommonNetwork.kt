package com.dorrerix.network

import android.content.Context
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.launchSafe
import kotlinx.coroutines.MainScope

/** Requests the app makes from several screens. */
object CommonNetwork {

    /** Sends the saved push token to the server for the logged-in student, silently. */
    fun uploadPushToken(context: Context) {
        MainScope().launchSafe {
            Network.postOnly(
                "/push/token",
                mapOf("pushToken" to BaseValue.pushToken, "deviceType" to BaseValue.deviceType),
                false
            )
        }
    }

    /** The encrypted key of the phone sign-in service (SecuritySDK.decrypt opens it). */
    suspend fun getAuthKey(): String = Network.get("/login/auth/key")
}
