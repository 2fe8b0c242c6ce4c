/*
 * Lists score images for editing. setData copies a new list in and redraws, and each row shows its
 * image from the local file when filePath is set, otherwise from url. Deleting only reports the
 * row position through delete; the adapter does not remove the item, so the caller must pass the
 * updated list back through setData. Row clicks go to the callback set by setOnItemClick and are
 * ignored while none is set.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import kotlinx.android.synthetic.main.item_add_score.view.*
import java.io.File

/**
 * 编辑曲谱：一页一张曲谱，每页可删除
 */
class AddScoreListAdapter(private val delete: (Int) -> Unit, private val context: Context) :
    RecyclerView.Adapter<AddScoreListAdapter.ViewHolder>() {
    private val dataList: MutableList<ScoreEntity> = ArrayList()
    private var onItemClick: ((ScoreEntity) -> Unit)? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(entity: ScoreEntity) {
            itemView.apply {
                if (entity.filePath.isEmpty()) {
                    iv_score.load(entity.url)
                } else {
                    iv_score.load(File(entity.filePath))
                }
                // The position is read at click time, so it stays correct after rows move without
                // being rebound.
                iv_delete.setOnClickListener { delete(bindingAdapterPosition) }
                setOnClickListener { onItemClick?.invoke(entity) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_score, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    fun setOnItemClick(click: (ScoreEntity) -> Unit) {
        onItemClick = click
    }

    fun setData(list: List<ScoreEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
