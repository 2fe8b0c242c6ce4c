/*
 * Shows recommended apps in a RecyclerView. setData replaces the backing list and redraws every
 * row, and each bound row fills its background, icon and texts from a RecommendEntity. The open
 * button reports the card id through onClick, then launches the app named by appUrl.
 */
package com.dorrerix.partnertrainingstudent.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.dorrerix.base.utils.jumpToMarket
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.RecommendEntity

/**
 * 推荐应用，一页一个；点击时回调卡片id，并打开已安装的应用，未安装时去应用市场
 */
class RecommendAdapter(val onClick: (String) -> Unit) : RecyclerView.Adapter<RecommendAdapter.ViewHolder>() {

    private val dataList = mutableListOf<RecommendEntity>()

    fun setData(list: List<RecommendEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recommend, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(entity: RecommendEntity) {
            with(itemView) {
                findViewById<ImageView>(R.id.ivBg).load(entity.appVerticalBgImage)
                findViewById<ImageView>(R.id.ivIcon).load(entity.appIcon)
                findViewById<TextView>(R.id.tvName).text = entity.appName
                findViewById<TextView>(R.id.tvContent).text = entity.appContent
                // Debounced by setSafeOnClickListener's default 500 ms, so a double tap neither
                // reports nor launches twice.
                findViewById<TextView>(R.id.openBtn).setSafeOnClickListener {
                    onClick(entity.cardId)
                    // appUrl serves as the package name. getLaunchIntentForPackage returns null
                    // when that package is not installed or has no launcher entry, and the elvis
                    // then calls jumpToMarket.
                    context.packageManager.getLaunchIntentForPackage(entity.appUrl)?.let { context.startActivity(it) }
                        ?: context.jumpToMarket(entity.appUrl)
                }
            }
        }
    }
}
