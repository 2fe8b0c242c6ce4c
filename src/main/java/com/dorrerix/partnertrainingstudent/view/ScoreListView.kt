/*
 * Shows a horizontally scrolling list of score entries inflated from view_score_list, and swaps it
 * for an empty placeholder when there are none. Callers push data through setDate, and separately
 * control whether the edit button shows and what its click does.
 */
package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.adapter.ScoreListAdapter
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import kotlinx.android.synthetic.main.view_score_list.view.*

class ScoreListView : ConstraintLayout {

    // Created on first access, which happens in the constructor, so every later setDate call feeds
    // the same adapter instance.
    private val mAdapter by lazy { ScoreListAdapter() }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.view_score_list, this)
        recScore.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recScore.adapter = mAdapter
    }

    fun editAble(able: Boolean) {
        if (able) {
            editScore.visible()
        } else {
            editScore.gone()
        }
    }

    // Visibility is decided before the adapter is updated. An empty list hides recScore and shows
    // scoreEmpty, but it is still passed on to the adapter.
    fun setDate(list: List<ScoreEntity>) {
        if (list.isNotEmpty()) {
            scoreEmpty.gone()
            recScore.visible()
        } else {
            scoreEmpty.visible()
            recScore.gone()
        }
        mAdapter.setData(list)
    }

    fun setEditClick(onClick: () -> Unit) {
        // Each call replaces any earlier listener on editScore.
        editScore.setOnClickListener {
            onClick.invoke()
        }
    }
}
