/*
 * Shows a list of score images. setData copies the entries into dataList, and bind loads each
 * entry's picture into iv_score. The picture comes from the local file when filePath is non-empty
 * and from url otherwise.
 */
package com.dorrerix.partnertrainingstudent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity

import java.io.File

import kotlinx.android.synthetic.main.item_score.view.*

class ScoreListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Holds the rows shown. Only setData replaces it, and its size is the item count.
    private val dataList: MutableList<ScoreEntity> = ArrayList()

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(entity: ScoreEntity) {
            itemView.apply {
                // An empty filePath means there is no local copy, so the image is loaded from url.
                // Any non-empty path is loaded as a File instead.
                if (entity.filePath.isEmpty()) {
                    iv_score.load(entity.url)
                } else {
                    iv_score.load(File(entity.filePath))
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
                .inflate(R.layout.item_score, parent, false)
        return ViewHolder(
            itemView
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only builds this ViewHolder type, so every row gets bound.
        if (holder is ScoreListAdapter.ViewHolder) {
            holder.bind(dataList[position])
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // Replaces every entry and redraws the whole list.
    fun setData(list: List<ScoreEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
