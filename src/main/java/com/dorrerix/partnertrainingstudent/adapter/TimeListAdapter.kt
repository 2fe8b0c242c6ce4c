/*
 * Shows time slots as tappable labels. setData copies the slots in, and bind styles each label
 * from the slot's canSelect and isSelect flags. A selectable slot reports a tap to the caller
 * through timeClick. An unavailable slot only shows a toast. The adapter never changes isSelect
 * itself, so a new selection appears only after the caller passes updated slots to setData.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.TimeEntity
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent

import kotlinx.android.synthetic.main.item_time_list.view.*

class TimeListAdapter(
    val context: Context,
    val timeClick: (timeEntity: TimeEntity) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    // Holds the slots shown. setData replaces it as a whole.
    private val dataList: MutableList<TimeEntity> = mutableListOf()

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(entity: TimeEntity) {
            itemView.apply {
                tv_time.text = entity.time
                // canSelect is checked first, so isSelect has no effect on a slot that cannot be
                // chosen.
                if (entity.canSelect) {
                    // A selected slot gets the filled background with white text. An unselected
                    // one gets the plain background with dark text.
                    if (entity.isSelect) {
                        tv_time.setBackgroundResource(R.drawable.bg_time_select_true)
                        tv_time.setTextColor(resources.getColor(R.color.white))
                    } else {
                        tv_time.setBackgroundResource(R.drawable.bg_time_select_false)
                        tv_time.setTextColor(resources.getColor(R.color.color_4b4f5a))
                    }
                    // Sends the event key to UMengEvent, then passes the tapped entity to
                    // timeClick.
                    tv_time.setSafeOnClickListener {
                        UMengEvent(itemView.context, "appoint-selecttime")
                        timeClick(entity)
                    }
                } else {
                    //不可选
                    tv_time.setBackgroundResource(R.drawable.bg_time_select_unable)
                    // Both branches set the background, text colour and listener, so a recycled
                    // label never keeps the style or tap action of another slot.
                    tv_time.setTextColor(resources.getColor(R.color.white))
                    tv_time.setSafeOnClickListener {
                        // The toast tells the user that this time slot is already booked. No
                        // callback runs.
                        Toast.makeText(itemView.context,"该时段已被预约", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_time_list, parent, false)
        return ViewHolder(
            itemView
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
       if (holder is TimeListAdapter.ViewHolder) {
           holder.bind(dataList[position])
       }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // Clears the old slots, copies in the new ones and redraws every row.
    fun setData(list: List<TimeEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
