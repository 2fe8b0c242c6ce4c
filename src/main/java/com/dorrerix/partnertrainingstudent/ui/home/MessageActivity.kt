/*
 * Shows a paged list of message notifications fed by MessageViewModel. Scrolling to the last row
 * asks the view model for the next page, and pull-to-refresh asks it to reload. Two LiveData
 * streams come back from the view model: the message list updates the adapter and the empty-state
 * text, and the refreshing flag drives the spinner. UmengHelper.inMessageActivity is set in
 * onCreate and cleared in onDestroy.
 */
package com.dorrerix.partnertrainingstudent.ui.home

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.ui.home.adapter.MessageAdapter
import com.dorrerix.partnertrainingstudent.ui.home.viewmodel.MessageViewModel
import com.dorrerix.partnertrainingstudent.utils.umeng.UmengHelper
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity(R.layout.activity_message) {

    private val viewModel by viewModels<MessageViewModel>()
    // Built on first use in initView and given the same view model instance that supplies the
    // list.
    private val adapter by lazy { MessageAdapter(viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("消息通知")
        initView()
        initData()

        UmengHelper.inMessageActivity = true
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = layoutManager.itemCount
                // Load the next page once the last item becomes visible
                if (layoutManager.findLastVisibleItemPosition() + 1 == totalItemCount) {
                    viewModel.loadMore()
                }
            }
        })
        initRefreshLayout {
            viewModel.refresh()
        }
    }

    private fun initData() {
        viewModel.messageList.observe(this) {
            if (it.isEmpty()) {
                tvNoData.visible()
            } else {
                // The adapter still receives an empty list below, so old rows are cleared as well.
                tvNoData.gone()
            }
            adapter.setData(it)
        }

        viewModel.isRefreshing.observe(this) {
            // The spinner only mirrors the view model, so the view model must report false to stop
            // it after refresh.
            refreshLayout.isRefreshing = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        UmengHelper.inMessageActivity = false
    }
}
