/*
 * Sends message requests to the server in coroutines launched on GlobalScope through launchSafe,
 * so callers return at once without the result. A teacher agree or decline is followed by EventBus
 * refresh events for the home page and teacher list, while marking a message read posts no event.
 */
package com.dorrerix.partnertrainingstudent.utils

import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.entity.MessageEntity
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.event.RefreshTeacherListEvent
import kotlinx.coroutines.GlobalScope
import org.greenrobot.eventbus.EventBus

object MessageUtil {

    fun teacherOperate(agree: Boolean, messageId: String) {
        GlobalScope.launchSafe {
            Network.post<MessageEntity>(
                "/private/teacher/operation",
                params = mapOf(
                    "agree" to agree,
                    "messageId" to messageId
                )
            )
            // These posts come after Network.post in the same coroutine, so subscribers reload
            // once the operation request has returned.
            EventBus.getDefault().post(RefreshHomePageEvent())
            EventBus.getDefault().post(RefreshTeacherListEvent())
        }
    }

    fun read(messageId: String) {
        GlobalScope.launchSafe {
            Network.postOnly(
                "/message/read/$messageId"
            )
        }
    }
}
