/*
 * Stand-in for Umeng push (PushAgent and its callback and handler classes): register answers with
 * a device token made on this device; deliver() hands a push to the message handler the app set,
 * as the push channel would.
 */
package com.umeng.message

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import java.util.UUID

interface IUmengRegisterCallback {
    fun onSuccess(deviceToken: String)
    fun onFailure(errCode: String, errDesc: String)
}

/** Shows a delivered push as a notification with the title and text of its "body". */
open class UmengMessageHandler {
    open fun dealWithNotificationMessage(context: Context, msg: UMessage) {
        val body = msg.raw.optJSONObject("body") ?: JSONObject()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT))
        manager.notify(msg.raw.optString("msg_id").hashCode(), Notification.Builder(context, "push")
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(body.optString("title"))
            .setContentText(body.optString("text"))
            .build())
    }
}

open class UmengNotificationClickHandler {
    open fun dealWithCustomAction(context: Context, msg: UMessage) {}
}

class PushAgent private constructor(private val context: Context) {
    var messageHandler = UmengMessageHandler()
    var notificationClickHandler = UmengNotificationClickHandler()
        private set
    private val deviceToken = UUID.randomUUID().toString().replace("-", "")

    /** Answers on the main thread, as the service answers once it has registered the device. */
    fun register(callback: IUmengRegisterCallback) {
        Handler(Looper.getMainLooper()).post { callback.onSuccess(deviceToken) }
    }

    fun setNotificationClickHandler(handler: UmengNotificationClickHandler) {
        notificationClickHandler = handler
    }

    /** A push arriving: it reaches the message handler on the main thread. */
    fun deliver(raw: JSONObject) {
        Handler(Looper.getMainLooper()).post { messageHandler.dealWithNotificationMessage(context, UMessage(raw)) }
    }

    companion object {
        private var instance: PushAgent? = null

        fun getInstance(context: Context) =
            instance ?: PushAgent(context.applicationContext).also { instance = it }
    }
}
