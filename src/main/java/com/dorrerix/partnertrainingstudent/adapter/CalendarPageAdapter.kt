/*
 * Shows a calendar one page per item, and each page holds its own seven-column RecyclerView of day
 * cells. Both the page count and each page's data come from TimetableViewModel, and every tap on a
 * day inside any page goes to viewModel.dateClick.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.CalendarEntity
import com.dorrerix.partnertrainingstudent.viewmodel.TimetableViewModel

/**
 *  用来存储呢某一页日历的数据  ==  用List CalendarEntity 表示
 */
class CalendarPageAdapter(var context: Context, val viewModel: TimetableViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(entity: CalendarEntity) {
            (itemView.findViewById<RecyclerView>(R.id.rec_calendar).adapter as CalendarDateAdapter).setData(entity.dateList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar, parent, false)
        val holder = ViewHolder(view)
        //点击日期
        holder.itemView.findViewById<RecyclerView>(R.id.rec_calendar).apply {
            this.layoutManager = GridLayoutManager(context, 7)
            // The inner adapter is created once per holder here, so bind can cast to
            // CalendarDateAdapter and only swap its data when a page is recycled.
            this.adapter = CalendarDateAdapter(viewModel::dateClick)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bind(viewModel.getCalendarEntity(position))
        }
    }

    override fun getItemCount(): Int {
        return viewModel.maxIndex
    }


}
