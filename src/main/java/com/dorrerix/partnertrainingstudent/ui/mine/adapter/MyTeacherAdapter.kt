/*
 * Lists teachers in one of two modes chosen by teacherId. When it is null, the list is in browse
 * mode: a tap opens that teacher's course records, and a long press offers deletion through the
 * view model. When it is set, each row shows a radio mark. In this mode a tap stores the chosen
 * teacher in teacherId and selectEntity and redraws every row, so only the matching row shows as
 * selected. selectEntity stays null until such a tap, and callers can read the pick from it.
 */
package com.dorrerix.partnertrainingstudent.ui.mine.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordActivity
import com.dorrerix.partnertrainingstudent.ui.mine.viewmodel.MyTeacherViewModel
import com.dorrerix.partnertrainingstudent.view.TeacherDeleteDialog

import kotlinx.android.synthetic.main.my_teacher_item.view.*

@SuppressLint("NotifyDataSetChanged")
class MyTeacherAdapter(
    val viewModel: MyTeacherViewModel,
    var teacherId: String? = null
) : RecyclerView.Adapter<MyTeacherAdapter.ViewHolder>() {
    // Rows index into this by position, and setData replaces it as a whole.
    private val dataList = mutableListOf<TeacherEntity>()

    fun setData(list: List<TeacherEntity>) {
        this.dataList.clear()
        this.dataList.addAll(list)
        notifyDataSetChanged()
    }

    // Assigned only by a tap in select mode, so it gives callers the whole chosen teacher object,
    // not just its id.
    var selectEntity: TeacherEntity? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_teacher_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(entity: TeacherEntity) {
            itemView.ivAvatar.load(entity.avatar) {
                transformations(CircleCropTransformation())
            }
            // Appends the word for teacher to the name; the built string is why the i18n lint
            // warning is suppressed.
            itemView.tvName.text = entity.name + "老师"
            // Without a preselected teacher the list is in browse mode, otherwise in select mode
            if (teacherId == null) {
                itemView.recordBtn.visible()
                itemView.selectBg.gone()
                itemView.ivSelect.gone()
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                itemView.setOnLongClickListener {
                    TeacherDeleteDialog(itemView.context).show(entity) {
                        // Only the id is passed, and this adapter's list is left untouched, so the
                        // row stays visible until setData is called again.
                        viewModel.delete(entity.teacherId)
                    }
                    true
                }
                itemView.setSafeOnClickListener {
                    CourseRecordActivity.launch(itemView.context, entity)
                }
            } else {
                itemView.recordBtn.gone()
                itemView.ivSelect.visible()
                // Rows are matched by id, so with teacherId "7" only the row whose entity id is
                // "7" gets the highlight background and the on radio.
                if (teacherId == entity.teacherId) {
                    itemView.selectBg.visible()
                    itemView.ivSelect.setBackgroundResource(R.drawable.radiobtn_on)
                } else {
                    itemView.selectBg.gone()
                    itemView.ivSelect.setBackgroundResource(R.drawable.radiobtn_off)
                }
                itemView.setOnClickListener {
                    teacherId = entity.teacherId
                    selectEntity = entity
                    // A full redraw is needed because the row selected before must also switch to
                    // the off radio; teacherId is now non-null, so the list stays in select mode.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
