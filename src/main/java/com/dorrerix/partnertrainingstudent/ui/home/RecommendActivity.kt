/*
 * Shows recommended items as a horizontal one-page-at-a-time pager, with a dot indicator and
 * looping background music per item. When recommendList emits, the adapter and dots are rebuilt.
 * Each snap reported by SnapPagerScrollListener goes to setIndicator, which highlights the dot,
 * sends an analytics event and replaces the MediaPlayer with one for that item. The player is
 * paused in onStop, resumed in onStart and released in onDestroy. Adapter callbacks are forwarded
 * to viewModel.report.
 */
package com.dorrerix.partnertrainingstudent.ui.home

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.view.forEachIndexed
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.RecommendEntity
import com.dorrerix.partnertrainingstudent.ui.home.viewmodel.RecommendViewModel
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.view.SnapPagerScrollListener
import kotlinx.android.synthetic.main.activity_recommend.*
import timber.log.Timber

class RecommendActivity : BaseActivity(R.layout.activity_recommend) {

    private val adapter by lazy {
        RecommendAdapter() {
            viewModel.report(it)
        }
    }

    private val viewModel by viewModels<RecommendViewModel>()

    /**
     * The player for the currently shown page only. It is null until an item is selected and again
     * after onDestroy.
     */
    private var mMediaPlayer: MediaPlayer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds a top margin to the close button so it sits below the status bar.
        ImmersionBar.with(this)
            .titleBarMarginTop(R.id.closeBtn)
            .init()
        initView()

        viewModel.recommendList.observe(this) {
            adapter.setData(it)
            // Dots are rebuilt on every emission so their count matches the list. For example, 3
            // items give 3 dots, each a dp10 square with a dp10 left margin.
            llIndicator.removeAllViews()
            // One indicator dot per recommended item
            repeat(it.size) {
                val im = ImageView(this)
                val size = resources.getDimension(R.dimen.dp10).toInt()
                val lp = LinearLayout.LayoutParams(size, size)
                lp.leftMargin = size
                im.layoutParams = lp
                im.setBackgroundResource(R.drawable.indicator_bg)
                llIndicator.addView(im)
            }
            // Selects the first page and starts its music. For an empty list getOrNull(0) is null,
            // so nothing plays.
            setIndicator(0)
        }
    }

    private fun initView() {
        closeBtn.setOnClickListener {
            finish()
        }
        recyclerview.layoutManager = LinearLayoutManager(this).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }
        // Together with the horizontal layout, this makes each fling settle on exactly one item.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerview)
        recyclerview.adapter = adapter

        recyclerview.addOnScrollListener(
            SnapPagerScrollListener(
                snapHelper,
                1,
                false
            ) {
                Timber.d("SnapPagerScrollListener $it")
                setIndicator(it)
            }
        )

    }

    private fun setIndicator(index: Int) {
        Timber.d("setIndicator index:$index")
        // Only the dot at index is selected. An index outside the dots leaves every dot
        // unselected.
        llIndicator.forEachIndexed { i, view ->
            view.isSelected = i == index
        }
        // If index has no item, the previous player is left untouched and keeps playing.
        viewModel.recommendList.value?.getOrNull(index)?.let {
            umengPage(it)
            // Only one player plays at a time; the previous item's player stops and is released
            // before the new one starts.
            mMediaPlayer?.stop()
            mMediaPlayer?.release()

            // Play the selected item's background music in a loop
            mMediaPlayer = MediaPlayer().apply {
                setDataSource(it.appBgMusic)
                isLooping = true
                prepareAsync()
                // Inside this listener, it is the prepared MediaPlayer, not the RecommendEntity.
                setOnPreparedListener {
                    it.start()
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing here frees the native player once the screen is gone.
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    private fun umengPage(entity: RecommendEntity) {
        // The event is sent only for items whose umengType is non-null.
        entity.umengType?.let {
            UMengEvent(this, "My-AppRecommendPage", mapOf("Type" to it))
        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes the current item's music after the screen returns. Before the first selection
        // the player is null, so nothing happens.
        mMediaPlayer?.start()
    }

    override fun onStop() {
        super.onStop()
        mMediaPlayer?.pause()
    }
}
