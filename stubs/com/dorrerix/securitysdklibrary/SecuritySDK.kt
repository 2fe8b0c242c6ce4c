// Stands in for the maker's security library: no captcha puzzle is shown, the listener gets a ticket at once;
// decrypt decodes nothing (the server stand-in sends plain values).
package com.dorrerix.securitysdklibrary

import android.app.Activity
import com.dorrerix.securitysdklibrary.listeners.SecuritySDKListener
import java.util.UUID

object SecuritySDK {

    fun doCaptcha(activity: Activity, scene: String, listener: SecuritySDKListener, account: String) {
        listener.success("$scene-${UUID.randomUUID()}")
    }

    fun decrypt(text: String): String = text
}
