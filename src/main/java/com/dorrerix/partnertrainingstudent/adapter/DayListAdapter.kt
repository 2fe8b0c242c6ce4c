/*
 * Shows a list of days, each row giving the weekday and an MM.dd date for its DayEntity, with the
 * selected day highlighted. setData replaces the list as a whole. A tap first records an analytics
 * event and then passes the entity to the dayClick callback. The adapter keeps no selection state,
 * so the highlight moves only when a new list arrives through setData.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.inVisible
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.DayEntity
import com.dorrerix.partnertrainingstudent.utils.dateToWeek
import com.dorrerix.partnertrainingstudent.utils.dayToString
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent

class DayListAdapter(val context: Context, val dayClick: (DayEntity) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList: MutableList<DayEntity> = mutableListOf()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(entity: DayEntity) {
            itemView.findViewById<TextView>(R.id.week).text = dateToWeek(entity.date)
            itemView.findViewById<TextView>(R.id.date).text = dayToString(entity.date, "MM.dd")
            // Both branches set both text colours and the divider, because a reused holder would
            // otherwise keep the selected look. Selected days use btnYellow for the weekday and
            // the date, while unselected days use a separate colour for each.
            if (entity.isSelect) {
                itemView.findViewById<TextView>(R.id.week)
                    .setTextColor(itemView.resources.getColor(R.color.btnYellow))
                itemView.findViewById<TextView>(R.id.date)
                    .setTextColor(itemView.resources.getColor(R.color.btnYellow))
                itemView.findViewById<View>(R.id.view_divider).visible()
            } else {
                itemView.findViewById<TextView>(R.id.week)
                    .setTextColor(itemView.resources.getColor(R.color.color_2c2e34))
                itemView.findViewById<TextView>(R.id.date)
                    .setTextColor(itemView.resources.getColor(R.color.color_c8c8c8))
                itemView.findViewById<View>(R.id.view_divider).inVisible()
            }
            itemView.findViewById<ConstraintLayout>(R.id.cl_item).setSafeOnClickListener {
                // The analytics event is sent before the callback, so it is logged even if
                // dayClick throws.
                UMengEvent(itemView.context, "appoint-selectday")
                dayClick.invoke(entity)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_day_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bind(dataList[position])
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Copies the given entries into dataList and redraws every row, so passing an empty list
     * leaves no rows.
     */
    fun setData(list: List<DayEntity>) {
        dataList.clear()
        dataList.addAll(list)

        notifyDataSetChanged()
    }

}
