/*
 * Collects score images from the camera or the album into a horizontal, page-snapping list held by
 * AddScoreViewModel, shows a page counter, and on save uploads local images and posts the result.
 * onCreate wires the views, then the observers, then loads the list passed in the intent. The view
 * model's picList and currentPosition LiveData drive the adapter, the empty view and the counter.
 * Save gathers image URLs, posts the score save and the board-loaded call, then returns the list
 * to the caller through the result intent.
 */
package com.dorrerix.partnertrainingstudent.ui.score

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.adapter.AddScoreListAdapter
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity
import com.dorrerix.partnertrainingstudent.utils.uploadImage
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.view.SnapPagerScrollListener
import com.dorrerix.partnertrainingstudent.viewmodel.AddScoreViewModel
import com.dorrerix.photopicker.PhotoPicker
import timber.log.Timber
import java.io.File

class AddScoreAcitivty : BaseActivity(R.layout.activity_add_score) {

    private val viewModel by viewModels<AddScoreViewModel>()

    /**
     * Becomes true only once the score post returns without throwing, because a throw leaves the
     * coroutine before the assignment; after that, a later save press skips the score post.
     */
    private var scoresSaved = false

    /**
     * Built lazily on first use in initView; delete taps go straight to viewModel.delete and item
     * taps go to scoreClick.
     */
    private val mAdapter by lazy { AddScoreListAdapter(viewModel::delete, this).apply { setOnItemClick(this@AddScoreAcitivty::scoreClick) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initObserve()
        // Runs after the adapter and observers are in place, so the intent's list is shown through
        // the same observer path as later additions.
        initExtra()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_score).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        PagerSnapHelper().let {
            it.attachToRecyclerView(findViewById(R.id.rv_score))
            findViewById<RecyclerView>(R.id.rv_score).adapter = mAdapter
            // Track the page that the snap helper settles on
            findViewById<RecyclerView>(R.id.rv_score).addOnScrollListener(
                SnapPagerScrollListener(it, 1, false, object :
                    SnapPagerScrollListener.OnChangeListener {
                    override fun onSnapped(position: Int) {
                        Timber.d("SnapPagerScrollListener $position")
                        // Reports each snapped page to the view model, and the currentPosition
                        // observer turns it into the counter; for example, position 2 of 5 items
                        // shows "3/5 页".
                        viewModel.setPosition(position)
                    }
                }))
        }

        findViewById<ImageView>(R.id.iv_back).setSafeOnClickListener {
            UMengEvent(this,"beforeclass-cancel")
            finish()
        }

        findViewById<TextView>(R.id.tv_graph).setSafeOnClickListener {
            UMengEvent(this,"editscore-camera")
            lifecycleScope.launchSafe {
                val photoPath = PhotoPicker.takePhoto(this@AddScoreAcitivty, false)

                // The callback's value is the position the list scrolls to and centers, so the new
                // image comes into view.
                viewModel.addOne(ScoreEntity(filePath = photoPath)){
                    findViewById<RecyclerView>(R.id.rv_score).smoothToPositionCenter(it)
                }
            }
        }

        findViewById<TextView>(R.id.tv_album).setSafeOnClickListener {
            UMengEvent(this,"editscore-album")
            lifecycleScope.launchSafe {

                val pickedPath = PhotoPicker.pick(this@AddScoreAcitivty, false)
                viewModel.addOne(ScoreEntity(filePath = pickedPath)){
                    findViewById<RecyclerView>(R.id.rv_score).smoothToPositionCenter(it)
                }
            }
        }
        findViewById<TextView>(R.id.tv_save).setSafeOnClickListener {
            // Save does nothing while picList holds no value.
            if(viewModel.picList.value != null){
                lifecycleScope.launchSafe {
                    val urlList = arrayListOf<String>()
                    // Upload only the locally picked images
                    viewModel.picList.value?.forEach {
                        // Entries with an empty filePath are skipped, so they add no URL to the
                        // request.
                        if(it.filePath.isNotEmpty()){
                            // The uploaded URL is written back into the entity so the returned
                            // list carries it, and a save pressed again doesn't upload it twice.
                            if (it.url.isEmpty()) it.url = uploadImage(File(it.filePath), "image_mark").url
                            urlList.add(it.url)
                        }
                    }
                    // With nothing deleted and no image to send, the screen closes with no network
                    // call and no result set.
                    if(viewModel.deleteIds.isEmpty() && urlList.isEmpty() ){
                        finish()
                        return@launchSafe
                    }
                    // The deleted ids and the image URLs go together with the course record id in
                    // one request body.
                    val map = mapOf("courseRecordId" to viewModel.courseRecordId, "musicScoreIdList" to viewModel.deleteIds, "musicScoreUrlList" to urlList)
                    // Once saved, a save pressed again after a failed board post doesn't add the
                    // scores twice.
                    if (!scoresSaved) Network.postOnly("/course/music/score/save",map)
                    scoresSaved = true

                    val boardMap = mapOf("courseRecordId" to viewModel.courseRecordId, "whiteBoardLoaded" to true)
                    // The board post runs on every save press that gets this far, even when the
                    // score post is skipped.
                    Network.postOnly("/room/white/board/loaded",boardMap)

                    // The result holds an ArrayList copy of the current list, including any URLs
                    // written during upload.
                    setResult(RESULT_OK,Intent().apply {
                        viewModel.picList.value?.let { scores ->
                            putExtra("scorelist", ArrayList(scores))
                        }
                    })
                    finish()
                }
            }
        }
    }

    private fun initExtra() {
        @Suppress("UNCHECKED_CAST")
        val scorelist = intent.getSerializableExtra("scorelist") as ArrayList<ScoreEntity>
        viewModel.courseRecordId = intent.getStringExtra("courseRecordId")?:""
        viewModel.addList(scorelist){
            // Posting defers the scroll until the RecyclerView has handled the new items.
            findViewById<RecyclerView>(R.id.rv_score).post {
                findViewById<RecyclerView>(R.id.rv_score).smoothToPositionCenter(it)
            }
        }
    }

    private fun initObserve() {
        viewModel.picList.observe(this){

            mAdapter.setData(it)
            
            // The empty-state layout shows only while the list has no items.
            if (viewModel.picList.value?.size!! > 0)
                findViewById<ConstraintLayout>(R.id.cl_empty).gone()
            else
                findViewById<ConstraintLayout>(R.id.cl_empty).visible()

            // The counter is refreshed here too, because adding or deleting changes the total; for
            // example, position 0 with 4 items reads "1/4 页", and an empty list reads "0/0 页".
            viewModel.currentPosition.value?.let { position ->
                if (viewModel.picList.value?.size!! == 0) {
                    findViewById<TextView>(R.id.tv_page).text = "0/0 页"
                } else
                    findViewById<TextView>(R.id.tv_page).text = "${position + 1}/${viewModel.picList.value?.size} 页"
            }
        }
        // Updates the counter when only the page changes, using the same text rules as the list
        // observer.
        viewModel.currentPosition.observe(this){
            if (viewModel.picList.value?.size!! == 0) {
                findViewById<TextView>(R.id.tv_page).text = "0/0 页"
            } else
                findViewById<TextView>(R.id.tv_page).text = "${it + 1}/${viewModel.picList.value?.size} 页"
        }
    }
    internal fun scoreClick(entity: ScoreEntity) {

    }
    override fun onBackPressed() {
        // Logs the same cancel event as the back icon before the default back handling.
        UMengEvent(this,"beforeclass-cancel")
        super.onBackPressed()
    }
}
