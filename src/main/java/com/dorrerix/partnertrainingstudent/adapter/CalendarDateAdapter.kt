/*
 * Draws a grid of day cells, one per CalendarDateEntity, from a list that setData replaces as a
 * whole. Each cell shows the day number or a today marker, a selection highlight, and a
 * course-time label that depends on how many course records the day has. Entries flagged isEmpty
 * become blank cells that do nothing when tapped. Taps on real cells go to the dateClick callback,
 * and the adapter keeps no selection state, so the highlight changes only when a new list arrives.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.utils.inVisible
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.CalendarDateEntity
import com.dorrerix.partnertrainingstudent.utils.getDayOfDate
import com.dorrerix.partnertrainingstudent.utils.longToDateString

/**
 * 用来存储呢某一页的数据
 */
class CalendarDateAdapter(val dateClick: (CalendarDateEntity) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds its own copy of the entries, so later changes to the caller's list are not seen until
     * setData is called again.
     */
    private val dataList: MutableList<CalendarDateEntity> = mutableListOf()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // RecyclerView reuses holders, so each branch sets text, colour, background and label
        // visibility explicitly; otherwise a blank cell could keep the number or highlight of a
        // dated cell bound before it.
        fun bind(entity: CalendarDateEntity) {
            // Blank entries return early, so none of the today, selection, course or click logic
            // runs for them.
            if (entity.isEmpty) {// 字段为空 布局处理
                itemView.findViewById<TextView>(R.id.tv_date).text = ""
                itemView.findViewById<TextView>(R.id.tv_course_time).inVisible()
                itemView.findViewById<TextView>(R.id.tv_date)
                    .setTextColor(itemView.resources.getColor(R.color.color_2c2e34))
                itemView.findViewById<TextView>(R.id.tv_date).background = null
                // 空白格点击不做处理
                itemView.findViewById<ConstraintLayout>(R.id.cl_item).setOnClickListener {
                }
                return
            }
            //具体字段处理
            itemView.findViewById<TextView>(R.id.tv_date).text =
                getDayOfDate(entity.date).toString()
            // The today marker overwrites the day number just set, so today's cell shows 今 instead
            // of its digit.
            if (entity.isToday) {
                itemView.findViewById<TextView>(R.id.tv_date).text = "今"
            }
            // Selected cells get white text on bg_date_select; the else branch restores the
            // default colour and clears the background.
            if (entity.isSelect) {
                itemView.findViewById<TextView>(R.id.tv_date)
                    .setTextColor(itemView.resources.getColor(R.color.white))
                itemView.findViewById<TextView>(R.id.tv_date)
                    .setBackgroundResource(R.drawable.bg_date_select)
            } else {
                itemView.findViewById<TextView>(R.id.tv_date)
                    .setTextColor(itemView.resources.getColor(R.color.color_2c2e34))
                itemView.findViewById<TextView>(R.id.tv_date).background = null
            }
            // isOld only chooses the label's background drawable; whether the label is shown is
            // decided by the record count below.
            if (entity.isOld) {
                itemView.findViewById<TextView>(R.id.tv_course_time).background =
                    itemView.resources.getDrawable(R.drawable.bg_course_time_old, null)
            } else {
                itemView.findViewById<TextView>(R.id.tv_course_time).background =
                    itemView.resources.getDrawable(R.drawable.bg_course_time_new, null)
            }
            // No records hides the label, one record shows its startTime as HH:mm, and two or more
            // show "..." instead of any time.
            when (entity.courseRecordList.size) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.tv_course_time).inVisible()
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_course_time).visible()
                    itemView.findViewById<TextView>(R.id.tv_course_time).text =
                        longToDateString(entity.courseRecordList[0].startTime, "HH:mm")
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_course_time).visible()
                    itemView.findViewById<TextView>(R.id.tv_course_time).text = "..."
                }
            }
            // The listener captures the entity bound here, so after a rebind it reports the entity
            // now shown in the cell.
            itemView.findViewById<ConstraintLayout>(R.id.cl_item).setSafeOnClickListener {
                dateClick.invoke(entity)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar_date, parent, false)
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


    fun setData(list: List<CalendarDateEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
