/*
 * Sets up Umeng analytics and push for the app. preInit configures the ACCS client and
 * pre-initialises UMConfigure, and init completes UMConfigure setup, registers for push and
 * installs the message and click handlers. A successful registration saves and uploads the device
 * token. Each incoming notification message has its "extra" JSON parsed into a PushEntity. Invites
 * are posted on EventBus as InvitePendingEvent, and a badge event is posted unless
 * inMessageActivity is set. The two flags are plain shared state set or read from other code.
 */
package com.dorrerix.partnertrainingstudent.utils.umeng

import android.content.Context
import com.squareup.moshi.Moshi
import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.agoo.TaobaoRegister
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.dorrerix.base.BaseValue
import com.dorrerix.network.CommonNetwork
import com.dorrerix.partnertrainingstudent.entity.PushEntity
import com.dorrerix.partnertrainingstudent.entity.PushType
import com.dorrerix.partnertrainingstudent.event.InvitePendingEvent
import com.dorrerix.partnertrainingstudent.event.ShowMessageBadgeEvent
import com.dorrerix.partnertrainingstudent.utils.ChannelUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import timber.log.Timber

object UmengHelper {

    /**
     * Read by the message handler: while true, incoming messages post no badge event and leave
     * showMessageBadge unchanged.
     */
    var inMessageActivity = false
    /**
     * Set to true each time a badge event is posted; nothing here resets it to false.
     */
    var showMessageBadge = false

    fun preInit(context: Context) {
        // Errors in ACCS setup are only printed, so UMConfigure.preInit below still runs.
        try {
            var builder = AccsClientConfig.Builder()
            builder.setAppKey("umeng:" + UmengConstants.APP_KEY)
            builder.setAppSecret(UmengConstants.MESSAGE_SECRET)
            // The same "default" tag is given to TaobaoRegister below, so registration uses this
            // config.
            builder.setTag("default")
            ACCSClient.init(context, builder.build())
            TaobaoRegister.setAccsConfigTag(context, "default")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UMConfigure.preInit(context, UmengConstants.APP_KEY, ChannelUtil.getChannel(context))
    }

    fun init(context: Context) {
        UMConfigure.init(
            context,
            UmengConstants.APP_KEY,
            ChannelUtil.getChannel(context),
            UMConfigure.DEVICE_TYPE_PHONE,
            UmengConstants.MESSAGE_SECRET
        )

        UMConfigure.setLogEnabled(BaseValue.isDebug())
        UMConfigure.setEncryptEnabled(true)
        UMConfigure.setProcessEvent(true)

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)


        //获取消息推送代理示例
        val mPushAgent = PushAgent.getInstance(context)
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                //注册成功会返回device token
                Timber.d("UmengPush onSuccess deviceToken $deviceToken")
                // The token is saved before the upload, because the upload call receives only the
                // context.
                BaseValue.savePushToken(deviceToken)
                CommonNetwork.uploadPushToken(context)
            }

            // Failure is only logged; register is not called again here.
            override fun onFailure(errCode: String, errDesc: String) {
                Timber.d("UmengPush onFailure $errCode,$errDesc")
            }
        })
        mPushAgent.messageHandler = object : UmengMessageHandler() {
            override fun dealWithNotificationMessage(context: Context, msg: UMessage) {
                Timber.d("UmengPush dealWithNotificationMessage ${msg.raw}")
                try {
                    // optString gives an empty string when "extra" is missing. Moshi then throws
                    // while parsing, and that error is caught below.
                    val extraJson = JSONObject(msg.raw.toString()).optString("extra")
                    // The !! throws when extra is the JSON literal null. That exception is also
                    // caught, so no event is posted.
                    val pushEntity = Moshi.Builder().build().adapter(PushEntity::class.java).fromJson(extraJson)!!
                    if (pushEntity.pushType == PushType.Invite.typeId) {
                        EventBus.getDefault().post(InvitePendingEvent(pushEntity))
                    }
                    // If the user is already in the message screen, no badge is raised.
                    if (!inMessageActivity) {
                        EventBus.getDefault().post(ShowMessageBadgeEvent())
                        showMessageBadge = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Called after the try block, so the notification is still shown by default
                // handling even when parsing fails.
                super.dealWithNotificationMessage(context, msg);
            }
        }

        mPushAgent.setNotificationClickHandler(object: UmengNotificationClickHandler() {
            // Custom click actions are ignored
            override fun dealWithCustomAction(context: Context, msg: UMessage) {

            }
        })
    }
}
