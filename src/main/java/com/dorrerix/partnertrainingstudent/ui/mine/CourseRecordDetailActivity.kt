/*
 * Shows the details of one course record: the teacher's avatar and name, a comment block or a
 * no-data message, and a read-only list of scores. The screen gets its CourseDetailEntity either
 * ready-made in the intent or by fetching it by record id. The fetch wraps an OkHttp callback in a
 * cancellable coroutine, and the parsed entity then goes to initData, the one place that fills the
 * views.
 */
package com.dorrerix.partnertrainingstudent.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.transform.CircleCropTransformation
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.visible
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.ui.mine.view.CourseCommentView
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.view.ScoreListView
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

class CourseRecordDetailActivity : BaseActivity(R.layout.activity_course_record_detail) {
    companion object {
        /**
         * Intent keys shared by the two launch overloads and onCreate; onCreate checks the entity
         * key first.
         */
        const val EXTRA_COURSE_RECORD_ID = "extra_course_record_id"
        const val EXTRA_DETAIL_ENTITY = "extra_detail_entity"

        /**
         * Passes the entity as a Serializable extra, so onCreate renders it at once with no
         * network request.
         */
        fun launch(context: Context, entity: CourseDetailEntity) {
            val intent = Intent(context, CourseRecordDetailActivity::class.java)
            intent.putExtra(EXTRA_DETAIL_ENTITY, entity)
            context.startActivity(intent)
        }

        /**
         * Passes only the id, so onCreate must fetch the record from the server before anything is
         * shown.
         */
        fun launch(context: Context, courseRecordId: String) {
            val intent = Intent(context, CourseRecordDetailActivity::class.java)
            intent.putExtra(EXTRA_COURSE_RECORD_ID, courseRecordId)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTitle("记录详情")

        val detailEntity = intent.getSerializableExtra(EXTRA_DETAIL_ENTITY) as CourseDetailEntity?
        if (null != detailEntity) {
            initData(detailEntity)
        } else {
            // With neither extra present this returns from onCreate, leaving the views unfilled
            // and skipping the UMengEvent call below.
            val courseRecordId = intent.getStringExtra(EXTRA_COURSE_RECORD_ID) ?: return
            lifecycleScope.launchSafe {
                val networkCall = GetNetworkCall("/course/info", mapOf("courseRecordId" to courseRecordId))
                // Suspends until the OkHttp callback resumes the continuation with a parsed entity
                // or an exception; the continuation must be resumed exactly once.
                val entity = suspendCancellableCoroutine<CourseDetailEntity> { continuation ->
                    val okCall = networkCall.createCall()
                    okCall.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            continuation.resumeWithException(NetworkException(e.message ?: ""))
                        }

                        override fun onResponse(call: Call, response: Response) {
                            DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) {
                                try {
                                    val adapter = Moshi.Builder().build().adapter(CourseDetailEntity::class.java)
                                    val jsonObject = JSONObject(it)
                                    // Use the "data" field as payload when present, otherwise the whole body
                                    val data = if (!jsonObject.isNull("data")) jsonObject.optString("data") else it
                                    Timber.d("parseData,json:$data")
                                    val result = adapter.fromJson(data)
                                    Timber.d("parseData,t:$result")
                                    // The exception thrown here is caught by the catch below, so a
                                    // null parse reaches the coroutine as the "parseData2"
                                    // exception that carries the body text.
                                    if (result == null) {
                                        throw ParseDataException("解析网络数据错误 parseData1 content: $it")
                                    }
                                    continuation.resume(result)
                                } catch (e: Exception) {
                                    Timber.d("parseData,error")
                                    continuation.resumeWithException(
                                        ParseDataException("解析网络数据错误 parseData2: ${e.message ?: ""} content: $it")
                                    )
                                }
                            }
                        }
                    })
                    // If the coroutine is cancelled, for example because lifecycleScope ends with
                    // the activity, the pending HTTP call is cancelled too; the isCanceled check
                    // avoids cancelling it twice.
                    continuation.invokeOnCancellation {
                        if (!okCall.isCanceled()) {
                            okCall.cancel()
                        }
                    }
                }
                // Only reached after a successful resume; any failure is thrown from the
                // suspension point instead.
                initData(entity)
            }
        }


        UMengEvent(this, "class")
    }

    private fun initData(entity: CourseDetailEntity) {
        // When comment is false, the comment view is hidden and the no-data text is shown in its
        // place.
        if (entity.comment) {
            findViewById<CourseCommentView>(R.id.commentLayout).setData(entity)
        } else {
            findViewById<CourseCommentView>(R.id.commentLayout).gone()
            findViewById<TextView>(R.id.tvNoData).visible()
        }
        val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)
        // Coil loads the avatar URL and crops it to a circle.
        ivAvatar.load(entity.teacherDTO.avatar) {
            transformations(CircleCropTransformation())
        }
        findViewById<TextView>(R.id.tvName).text = entity.teacherDTO.name
        // Editing is turned off before the scores are set, so the list is display-only.
        findViewById<ScoreListView>(R.id.scoreListView).editAble(false)
        findViewById<ScoreListView>(R.id.scoreListView).setDate(entity.musicScoreList)
        // An empty score list hides the whole view rather than showing an empty one.
        if (entity.musicScoreList.size > 0) {
            findViewById<ScoreListView>(R.id.scoreListView).visible()
        } else {
            findViewById<ScoreListView>(R.id.scoreListView).gone()
        }
    }
}
