/*
 * Shows a user's course records as rows with start time, a circle-cropped teacher avatar, the
 * teacher's name, a status badge and an action button. setData copies a list into the adapter's
 * own dataList and redraws everything. RecyclerView then creates rows through onCreateViewHolder
 * and fills them through onBindViewHolder, which hands each record to ViewHolder.bind. In bind,
 * the record's statusEnum and read flag decide the badge and the button style. They also decide
 * which detail screen the button opens, using the record id.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.CourseRecordEntity
import com.dorrerix.partnertrainingstudent.entity.CourseStatus
import com.dorrerix.partnertrainingstudent.ui.course.CourseDetailActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordDetailActivity
import com.dorrerix.partnertrainingstudent.utils.longToDateString
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent

import kotlinx.android.synthetic.main.item_home_course.view.*

class HomeCourseListAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The only source of rows: getItemCount returns its size, and onBindViewHolder reads it by
    // position.
    private val dataList: MutableList<CourseRecordEntity> = mutableListOf()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(recordEntity: CourseRecordEntity) {
            itemView.apply {
                // Formats the record's startTime with the pattern "yyyy-MM-dd HH:mm".
                tv_time.text = longToDateString(recordEntity.startTime, "yyyy-MM-dd HH:mm")
                iv_header.load(recordEntity.teacherDTO.avatar) {
                    transformations(CircleCropTransformation())
                }
                // Appends the suffix 老师 to the teacher's name.
                tv_teacher_name.text = recordEntity.teacherDTO.name + "老师"
                // Views are recycled, so both branches set the badge text, every background, the
                // button text colour and the click listener; a reused row keeps nothing from the
                // record it showed before.
                when (recordEntity.statusEnum) {
                    CourseStatus.NotStarted, CourseStatus.InClass -> {
                        tv_status.text = "待上课"
                        tv_status.setBackgroundResource(R.drawable.bg_home_course_status_wait)
                        tv_detail.text = "上课准备"
                        tv_detail.setTextColor(resources.getColor(R.color.white))
                        tv_detail.setBackgroundResource(R.drawable.bg_radius_btn_yellow_16)
                        tv_detail.setSafeOnClickListener {
                            // Here context is reached through the apply receiver, so it is the
                            // item view's context. The event key is passed to UMengEvent before
                            // the screen is launched.
                            context?.also { itemContext ->
                                UMengEvent(
                                    itemContext,
                                    "timetable-goclassroom"
                                )
                            }
                            CourseDetailActivity.launch(itemView.context, recordEntity.id)
                        }
                    }
                    else -> {
                        // Any status other than NotStarted or InClass lands here. The read flag
                        // only picks the badge: ended when true, unread comment when false. Both
                        // cases open CourseRecordDetailActivity.
                        if (recordEntity.read) {
                            tv_status.text = "已结束"
                            tv_status.setBackgroundResource(R.drawable.bg_home_course_status_end)
                        } else {
                            tv_status.text = "未读评语"
                            tv_status.setBackgroundResource(R.drawable.bg_home_course_status_notread)
                        }
                        tv_detail.text = "课程详情"
                        tv_detail.setTextColor(resources.getColor(R.color.color_4b4f5a))
                        tv_detail.setBackgroundResource(R.drawable.bg_radis_course_detail)
                        tv_detail.setSafeOnClickListener {
                            context?.also { itemContext ->
                                UMengEvent(
                                    itemContext,
                                    "timetable-classdetail"
                                )
                            }
                            CourseRecordDetailActivity.launch(itemView.context, recordEntity.id)
                        }
                    }
                }

            }
        }
    }

    // Every row uses the same layout. attachToRoot is false because RecyclerView attaches the view
    // itself.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_course, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only creates this ViewHolder type, so the check passes for every row.
        if (holder is HomeCourseListAdapter.ViewHolder) {
            holder.bind(dataList[position])
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // Clears dataList, copies the given elements in, then asks for a full redraw. Changes the
    // caller later makes to its own list do not reach the adapter until setData is called again.
    fun setData(list: List<CourseRecordEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

}
