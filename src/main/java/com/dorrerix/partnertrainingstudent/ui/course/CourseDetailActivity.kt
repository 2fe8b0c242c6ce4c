/*
 * Shows one course record and lets the student edit its scores, enter the live classroom or cancel
 * it. onCreate sets up the click handlers and the observer before initData passes the course id
 * from the launch intent to the view model. Every value published on couresDetail redraws the
 * date, the duration, the score list, the teacher and the edit and cancel controls. When score
 * editing returns RESULT_OK, the detail is fetched again from "/course/info" and written back into
 * couresDetail, so the observer redraws the screen with the updated list.
 */
package com.dorrerix.partnertrainingstudent.ui.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.transform.CircleCropTransformation
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.event.CourseListEvent
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.ui.live.LiveActivity
import com.dorrerix.partnertrainingstudent.ui.score.AddScoreAcitivty
import com.dorrerix.partnertrainingstudent.utils.longToDateString
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.viewmodel.CourseDetailViewModel
import kotlinx.android.synthetic.main.activity_course_detail.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CourseDetailActivity : BaseActivity(R.layout.activity_course_detail) {

    /**
     * Created through the viewModels delegate, so the instance belongs to this activity and
     * survives configuration changes.
     */
    private val viewModel by viewModels<CourseDetailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("课程详情")
        initView()
        initObserver()
        // initData runs last, after the click handlers and the observer are registered.
        initData()

        UMengEvent(this, "beforeclass")
    }

    private fun initView() {
        slv_score.setEditClick {
            UMengEvent(this, "beforeclass-editscore")
            // Does nothing until a detail has loaded, because the record id and the current scores
            // come from it.
            viewModel.couresDetail.value?.let {
                // The score list is copied into an ArrayList, or an empty one if it is null, so
                // putExtra receives a concrete list.
                val scorelist = viewModel.couresDetail.value?.musicScoreList?.let { list -> ArrayList(list) } ?: arrayListOf()
                val intent = Intent(this, AddScoreAcitivty::class.java).apply {
                    putExtra("courseRecordId", it.id)
                    putExtra("scorelist", scorelist)
                }
                // The result is handled by the addScore launcher below.
                addScore.launch(intent)
            }
        }

        tv_subscribe.setSafeOnClickListener {
            viewModel.couresDetail.value?.let {
                // Entry is allowed once the start is less than 300000 ms away, and also after it
                // has started, since the difference is then negative. A start 4 minutes away gives
                // 240000, which opens LiveActivity. A start 10 minutes away gives 600000, which
                // shows the toast.
                if (it.startTime - System.currentTimeMillis() < 5 * 60 * 1000) {
                    LiveActivity.launch(this@CourseDetailActivity, it)
                } else {
                    Toast.makeText(this@CourseDetailActivity, "请在开始前五分钟进入教室", Toast.LENGTH_LONG).show()
                }
            }
        }
        tv_cancel.setSafeOnClickListener {
            // The callback runs only when the view model reports a successful cancel. It posts the
            // two events so the home page and course list refresh, then closes this screen.
            viewModel.cancel {
                EventBus.getDefault().post(RefreshHomePageEvent())
                EventBus.getDefault().post(CourseListEvent())
                Toast.makeText(this, "课程已取消", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    private fun initObserver() {
        viewModel.couresDetail.observe(this) {
            dateTime.text = longToDateString(it.startTime, "yyyy-MM-dd HH:mm")
            // Only types 1 and 2 set the text. Any other value leaves timeType as it was.
            when (it.timeIntervalType) {
                1 -> {
                    timeType.text = "25分钟"
                }
                2 -> {
                    timeType.text = "50分钟"
                }
            }
            slv_score.setDate(it.musicScoreList)

            teacherHeader.load(it.teacherDTO.avatar) {
                transformations(CircleCropTransformation())
            }
            teacherName.text = it.teacherDTO.name


            // This uses the same five-minute cutoff as the enter button. It is checked only when a
            // new detail arrives, so a screen left open past the cutoff stays editable until the
            // next reload.
            if (it.startTime  - System.currentTimeMillis() < 5 * 60 * 1000) {
                slv_score.editAble(false)
                tv_cancel.gone()
            } else {
                slv_score.editAble(true)
                tv_cancel.visible()
            }
        }
    }

    // Reloads the course detail after the score list was edited
    private val addScore: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The reload runs only when AddScoreAcitivty returns RESULT_OK with non-null result data.
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let {
                // lifecycleScope cancels this coroutine when the activity is destroyed, which also
                // cancels the HTTP call through invokeOnCancellation.
                lifecycleScope.launchSafe {
                    // The record id is read from the currently loaded detail. It is null in the
                    // parameter map if nothing has loaded.
                    val networkCall = GetNetworkCall(
                        "/course/info",
                        mapOf(
                            "courseRecordId" to viewModel.couresDetail.value?.id
                        )
                    )
                    // This turns OkHttp's callback into a suspending call. The parsed entity
                    // becomes the new couresDetail value and triggers the observer.
                    viewModel.couresDetail.value = suspendCancellableCoroutine<CourseDetailEntity> { continuation ->
                        val realCall = networkCall.createCall()
                        realCall.enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                // I/O failures resume the coroutine with a NetworkException. Its
                                // message is an empty string when the IOException has none.
                                continuation.resumeWithException(NetworkException(e.message ?: ""))
                            }

                            override fun onResponse(call: Call, response: Response) {
                                DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { json ->
                                    try {
                                        val adapter = Moshi.Builder().build().adapter(CourseDetailEntity::class.java)
                                        val jsonObject = JSONObject(json)
                                        // When the response wraps its payload, as in
                                        // {"code":0,"data":{...}}, only the inner "data" object is
                                        // parsed. A missing or null "data" field means the whole
                                        // body is parsed.
                                        val data = if (!jsonObject.isNull("data")) {
                                            jsonObject.optString("data")
                                        } else {
                                            json
                                        }
                                        if (CourseDetailEntity::class.java == String::class.java) {
                                            continuation.resume(data as CourseDetailEntity)
                                        } else {
                                            Timber.d("parseData,json:$data")
                                            val entity = adapter.fromJson(data)
                                            Timber.d("parseData,t:$entity")
                                            // A null from the adapter is raised as
                                            // ParseDataException. The catch below then resumes the
                                            // coroutine with it.
                                            if (entity == null) {
                                                throw ParseDataException("解析网络数据错误 parseData1 content: $json")
                                            }
                                            continuation.resume(entity)
                                        }
                                    } catch (e: Exception) {
                                        Timber.d("parseData,error")
                                        val message = e.message ?: ""
                                        continuation.resumeWithException(
                                            ParseDataException("解析网络数据错误 parseData2: $message content: $json")
                                        )
                                    }
                                }
                            }
                        })
                        // Cancelling the coroutine cancels the HTTP request, unless it was already
                        // cancelled.
                        continuation.invokeOnCancellation {
                            if (!realCall.isCanceled()) {
                                realCall.cancel()
                            }
                        }
                    }
                }

            }
        }
    }

    private fun initData() {
        // A missing extra is passed on as an empty id.
        viewModel.initData(intent.getStringExtra(EXTRA_COURSE_ID) ?: "")
    }

    companion object {
        const val EXTRA_COURSE_ID = "extra_course_id"

        /**
         * Starts this screen for the given course record id, stored under EXTRA_COURSE_ID.
         */
        fun launch(context: Context, courseRecordId: String) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(EXTRA_COURSE_ID, courseRecordId)
            context.startActivity(intent)
        }
    }
}
