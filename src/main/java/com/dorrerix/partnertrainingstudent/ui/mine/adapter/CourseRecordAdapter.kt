/*
 * Shows a list of past course records, one row per entity, with start time, teacher name and round
 * avatar, duration and a comment layout. setData replaces the whole list and redraws it, and
 * onBindViewHolder hands each entity to ViewHolder.bind, which fills the views and wires two
 * buttons that open other screens. Voice playback is kept in step with the shared AudioUtil state,
 * so that a row showing the comment whose id matches AudioUtil.commentId keeps playing and becomes
 * AudioUtil.commentView.
 */
package com.dorrerix.partnertrainingstudent.ui.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toDateStr
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.ui.course.AppointClassActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordDetailActivity
import com.dorrerix.partnertrainingstudent.utils.AudioUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent

import kotlinx.android.synthetic.main.item_course_record.view.*

import timber.log.Timber

class CourseRecordAdapter : RecyclerView.Adapter<CourseRecordAdapter.ViewHolder>() {
    /**
     * Holds the adapter's own copy of the rows; setData clears it and then copies the elements in,
     * so later changes to the caller's list do not show until setData runs again.
     */
    private val dataList = mutableListOf<CourseDetailEntity>()

    fun setData(list: List<CourseDetailEntity>) {
        this.dataList.clear()
        this.dataList.addAll(list)
        // Redraws every row, because no per-item difference between the old and new list is worked
        // out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(entity: CourseDetailEntity) {
            itemView.tvTime.text = entity.startTime.toDateStr("yyyy.MM.dd HH:mm")
            itemView.tvName.text = entity.teacherDTO.name
            itemView.ivAvatar.load(entity.teacherDTO.avatar) {
                transformations(CircleCropTransformation())
            }
            itemView.tvDuration.text = entity.getDuration()
            itemView.commentLayout.setData(entity)
            // Keep playing if this item's comment is the one currently being played
            if (AudioUtil.commentId == entity.commentDTO.teacherCommentId) {
                Timber.d("CourseRecordAdapter continuePlay ${entity.commentDTO.teacherCommentId}")
                itemView.commentLayout.playVoice()
                // Records this row's layout as the one showing the playing comment, so the shared
                // AudioUtil state points at the view now bound to that comment.
                AudioUtil.commentView = itemView.commentLayout
            } else {
                // A recycled view may still be playing a comment from the entity it showed before,
                // so rows for any other comment are stopped.
                itemView.commentLayout.stopVoice()
            }
            itemView.appointBtn.setSafeOnClickListener {
                // Types 1 and 2 open booking with this row's teacher, and type 3 opens the
                // head-teacher web page; any other type leaves the button doing nothing.
                when (entity.type) {
                    1, 2 -> {
                        AppointClassActivity.launch(itemView.context, entity.teacherDTO)
                    }
                    3 -> {
                        WebViewActivity.launch(itemView.context, H5.HEAD_TEACHER)
                    }
                }
            }
            itemView.detailBtn.setSafeOnClickListener {
                CourseRecordDetailActivity.launch(itemView.context, entity)
                // Logs the analytics event after the detail screen is launched.
                itemView.context.UMengEvent("my-classhistory-detail")
            }
        }
    }
}
