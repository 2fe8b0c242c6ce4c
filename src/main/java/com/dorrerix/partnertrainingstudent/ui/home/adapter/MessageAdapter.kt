/*
 * Shows a list of messages in a RecyclerView and picks one of three row layouts for each message.
 * setData replaces the held list and redraws every row. getItemViewType maps each message's type
 * to a layout resource id, onCreateViewHolder inflates that id and pairs it with a matching
 * holder, and onBindViewHolder fills the holder. Appointment rows open a course detail screen.
 * Invite rows show buttons that depend on the invite's show type and pass accept or reject choices
 * to the view model.
 */
package com.dorrerix.partnertrainingstudent.ui.home.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.MessageEntity
import com.dorrerix.partnertrainingstudent.entity.MessageType
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.home.viewmodel.MessageViewModel

/**
 * The view model is used only by invite rows, which need it for their accept and reject clicks.
 */
class MessageAdapter(val viewModel: MessageViewModel):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this copy of the rows and changes it only in setData, so the positions used
     * by the other methods always match getItemCount.
     */
    private val dataList = mutableListOf<MessageEntity>()

    fun setData(list:List<MessageEntity>){
        dataList.clear()
        dataList.addAll(list)
        // A full refresh rebinds every visible row, because no diff between the old and the new
        // list is worked out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout resource id returned by getItemViewType, so it can be inflated
        // directly. attachToRoot is false so that RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.message_appointment_item -> AppointmentViewHolder(view)
            R.layout.message_no_jump_item -> NoJumpViewHolder(view)
            else -> InviteViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val messageEntity = dataList[position]
        when {
            holder is AppointmentViewHolder -> holder.bind(messageEntity)
            holder is InviteViewHolder -> holder.bind(messageEntity)
            holder is NoJumpViewHolder -> holder.bind(messageEntity)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val messageType = dataList[position].type
        // Any type other than Appointment and NoJump, including unknown values, falls through to
        // the invite layout.
        return if(messageType == MessageType.Appointment.type){ //约课消息item
            R.layout.message_appointment_item
        } else if(messageType == MessageType.NoJump.type){
            R.layout.message_no_jump_item
        } else R.layout.message_invite_item //老师邀请学生的消息item
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    //约课的消息
    class AppointmentViewHolder(view:View):RecyclerView.ViewHolder(view){
        /**
         * Fills the row and wires up the detail button. The avatar is loaded with Coil and cropped
         * to a circle.
         */
        fun bind(entity: MessageEntity){
            with(itemView){
                findViewById<TextView>(R.id.tvAppointmentTime).text = entity.messageTimeStr
                findViewById<TextView>(R.id.tvAppointmentTitle).text = entity.title
                findViewById<ImageView>(R.id.ivAppointmentAvatar).let {
                    it.load(entity.avatar){
                        transformations(CircleCropTransformation())
                    }
                }
                findViewById<TextView>(R.id.tvAppointmentDescription).text = entity.description
                findViewById<TextView>(R.id.detailBtn).setSafeOnClickListener {
                    // If the message has no course record id, the click does nothing.
                    if(entity.extraData?.courseRecordId != null){
                        CourseDetailActivity.launch(context,entity.extraData?.courseRecordId!!)
                    }
                }
            }
        }
    }

    //老师邀请的消息
    inner class InviteViewHolder(view:View):RecyclerView.ViewHolder(view){
        /**
         * Declared as an inner class so its clicks can reach the adapter's viewModel. The buttons
         * follow showType: a pending invite gets reject and add buttons, a passed invite gets one
         * booking button, and a rejected invite gets a disabled-looking label.
         */
        fun bind(entity: MessageEntity){
            with(itemView){
                findViewById<TextView>(R.id.tvInviteTime).text = entity.messageTimeStr
                findViewById<TextView>(R.id.tvInviteTitle).text = entity.title
                findViewById<ImageView>(R.id.ivInviteAvatar).let {
                    it.load(entity.avatar){
                        transformations(CircleCropTransformation())
                    }
                }
                // leftBtn is made visible again here because a recycled row may have hidden it for
                // a passed or rejected invite.
                if(entity.showType == MessageType.InvitePending.showType){
                    findViewById<TextView>(R.id.leftBtn).visible()
                    findViewById<TextView>(R.id.leftBtn).text = "拒绝"
                    findViewById<TextView>(R.id.leftBtn).setSafeOnClickListener {
                        // Passing false rejects the invite and the add button below passes true to
                        // accept it. The view model carries out the request.
                        viewModel.operate(false, entity)
                    }
                    findViewById<TextView>(R.id.rightBtn).text = "添加"
                    findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.small_btn_bg)
                    findViewById<TextView>(R.id.rightBtn).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.rightBtn).setSafeOnClickListener {
                        viewModel.operate(true, entity)
                    }
                }else if(entity.showType == MessageType.InvitePassed.showType){
                    findViewById<TextView>(R.id.leftBtn).gone()

                    findViewById<TextView>(R.id.rightBtn).text = "去约课"
                    findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.small_btn_bg)
                    findViewById<TextView>(R.id.rightBtn).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.rightBtn).setSafeOnClickListener {
                        // The booking screen opens only when the message carries a teacher id.
                        if(entity.extraData?.teacherId != null){
                            AppointClassActivity.launch(context,entity.extraData?.teacherId!!)
                        }
                    }
                }else if(entity.showType == MessageType.InviteRejected.showType){
                    findViewById<TextView>(R.id.leftBtn).gone()

                    findViewById<TextView>(R.id.rightBtn).text = "已拒绝"
                    findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.small_disable_btn_bg)
                    findViewById<TextView>(R.id.rightBtn).setTextColor(ContextCompat.getColor(context,R.color.white_60))
                    // A recycled row must not keep the accept or booking action of its earlier invite.
                    findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                }

            }
        }
    }

    /**
     * Used for messages with no action. It sets only the time, title and avatar and attaches no
     * click handler.
     */
    class NoJumpViewHolder(view:View):RecyclerView.ViewHolder(view){
        fun bind(entity: MessageEntity){
            with(itemView){
                findViewById<TextView>(R.id.tvTime).text = entity.messageTimeStr
                findViewById<TextView>(R.id.tvTitle).text = entity.title
                findViewById<ImageView>(R.id.ivAvatar).let {
                    it.load(entity.avatar){
                        transformations(CircleCropTransformation())
                    }
                }
            }
        }
    }

}
