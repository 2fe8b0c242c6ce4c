/*
 * Asks the student to accept or reject a teacher's request to add them, showing the teacher's
 * round-cropped avatar and name. One show overload takes a teacherId and posts the choice to
 * "/private/teacher/add/wechat". The other takes a PushEntity and hands the choice with its
 * messageId to MessageUtil.teacherOperate. Both buttons dismiss the dialog after starting the
 * action.
 */
package com.dorrerix.partnertrainingstudent.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import coil.load
import coil.transform.CircleCropTransformation
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.PushEntity
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.event.RefreshTeacherListEvent
import com.dorrerix.partnertrainingstudent.utils.MessageUtil
import kotlinx.coroutines.MainScope
import org.greenrobot.eventbus.EventBus

class InvitePendingDialog(context: Context) : Dialog(context, R.style.tips_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_invite_pending)
    }

    fun show(teacherId: String, avatar: String, name: String) {
        // super.show() must come first: it runs onCreate, which sets the content view, and before
        // that findViewById finds none of these views.
        super.show()
        findViewById<ImageView>(R.id.ivAvatar).load(avatar) {
            transformations(CircleCropTransformation())
        }
        findViewById<AppCompatTextView>(R.id.tvContent).text = "${name}老师想添加您为学生"
        // Reject sends agree=false, but the dialog closes right away without waiting for the
        // request.
        findViewById<TextView>(R.id.rejectBtn).setSafeOnClickListener {
            wxAddTeacher(teacherId, false)
            dismiss()
        }
        findViewById<TextView>(R.id.confirmBtn).setSafeOnClickListener {
            wxAddTeacher(teacherId, true)
            dismiss()
        }
    }

    /**
     * A new MainScope is created on each click and is not tied to the dialog, so the request keeps
     * running after dismiss().
     */
    private fun wxAddTeacher(teacherId: String, agree: Boolean) {
        MainScope().launchSafe {
            Network.postOnly(
                path = "/private/teacher/add/wechat",
                mapOf(
                    "agree" to agree,
                    "teacherId" to teacherId
                ),
                false
            )
            // The refresh events are posted only when the user agreed and postOnly returned
            // without throwing.
            if (agree) {
                EventBus.getDefault().post(RefreshHomePageEvent())
                EventBus.getDefault().post(RefreshTeacherListEvent())
            }
        }
    }

    /**
     * Unlike the teacherId overload, this path posts no refresh events itself; it passes only
     * agree and the entity's messageId.
     */
    fun show(entity: PushEntity) {
        super.show()
        findViewById<ImageView>(R.id.ivAvatar).load(entity.avatar) {
            transformations(CircleCropTransformation())
        }
        findViewById<AppCompatTextView>(R.id.tvContent).text = "${entity.name}老师想添加您为学生"
        findViewById<TextView>(R.id.rejectBtn).setSafeOnClickListener {
            MessageUtil.teacherOperate(
                agree = false,
                messageId = entity.messageId
            )
            dismiss()
        }
        findViewById<TextView>(R.id.confirmBtn).setSafeOnClickListener {
            MessageUtil.teacherOperate(
                agree = true,
                messageId = entity.messageId
            )
            dismiss()
        }
    }
}
