/*
 * Base activity that offers a shared loading dialog, a title bar and pull-to-refresh wiring.
 * initTitle and initRefreshLayout look views up by fixed ids, so they must be called after the
 * content is set, and the layout must contain those ids.
 */
package com.dorrerix.partnertrainingstudent.base

import android.app.Dialog
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.view.TitleLayout

/**
 * layoutId不为0时在onCreate中设为内容
 */
open class BaseActivity(@LayoutRes layoutId: Int = 0) : AppCompatActivity(layoutId) {

    /**
     * Built on the first setLoading call; it cannot be cancelled, so only setLoading(false) closes
     * it.
     */
    private val loadingDialog by lazy {
        Dialog(this, R.style.tips_dialog).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
    }

    /**
     * 设置标题栏（布局中id为titleLayout的TitleLayout），返回键关闭页面
     */
    fun initTitle(title: String) {
        findViewById<TitleLayout>(R.id.titleLayout).init(title) { finish() }
    }

    fun setLoading(show: Boolean) {
        if (show) loadingDialog.show() else loadingDialog.dismiss()
    }

    /**
     * 下拉刷新（布局中id为refreshLayout的SwipeRefreshLayout）
     */
    fun initRefreshLayout(onRefresh: () -> Unit) {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { onRefresh() }
    }
}
