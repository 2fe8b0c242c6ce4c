/*
 * Lists the student's teachers, lets the user share an invite link, and can hand a chosen teacher
 * back to the screen that opened it. MyTeacherViewModel drives the screen: its isRefreshing and
 * teacherList LiveData feed the refresh spinner, the empty-state view and MyTeacherAdapter.
 * Pull-to-refresh and RefreshTeacherListEvent both call getData. The adapter shares that view
 * model and the incoming teacher id. When the activity finishes, any selectEntity the adapter
 * holds goes back as EXTRA_TEACHER_ENTITY with RESULT_OK.
 */
package com.dorrerix.partnertrainingstudent.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.event.RefreshTeacherListEvent
import com.dorrerix.partnertrainingstudent.ui.mine.adapter.MyTeacherAdapter
import com.dorrerix.partnertrainingstudent.ui.mine.viewmodel.MyTeacherViewModel
import com.dorrerix.partnertrainingstudent.utils.wxInviteShare
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import kotlinx.android.synthetic.main.activity_my_teacher.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class MyTeacherActivity : BaseActivity(R.layout.activity_my_teacher) {

    /**
     * EXTRA_TEACHER_ID is read from the launching intent, and EXTRA_TEACHER_ENTITY is written into
     * the result intent.
     */
    companion object {
        const val EXTRA_TEACHER_ID = "extra_teacher_id"
        const val EXTRA_TEACHER_ENTITY = "extra_teacher_entity"
    }

    /**
     * Null when the caller passed no id. It is read once and only used to build the adapter.
     */
    private val teacherId: String? by lazy {
        intent.getStringExtra(EXTRA_TEACHER_ID)
    }
    private val viewModel by viewModels<MyTeacherViewModel>()
    /**
     * Lazy so it is built from the view model supplied by viewModels. The same instance serves the
     * RecyclerView and finish().
     */
    private val adapter by lazy { MyTeacherAdapter(viewModel, teacherId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        initTitle("我的老师")
        initView()
        initData()
        UMengEvent(this, "my-myteacher")
    }

    /**
     * Every call to finish() passes through here. With no selectEntity, no result is set, so the
     * caller gets the default canceled result.
     */
    override fun finish() {
        Timber.d("MyTeacherActivity finish ${adapter.teacherId}")
        adapter.selectEntity?.let {
            val intent = Intent().apply {
                putExtra(EXTRA_TEACHER_ENTITY, it)
            }
            // setResult has to run before super.finish() for the result to be delivered.
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    private fun initView() {
        inviteBtn.setSafeOnClickListener {
            wxInviteShare(this, H5.INVITE_TEACHER_URL)
            UMengEvent(this, "my-myteacher-invite")
        }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MyTeacherActivity)
            adapter = this@MyTeacherActivity.adapter
        }
        // Each pull calls getData. The spinner is turned off through the isRefreshing observer,
        // not by this callback.
        initRefreshLayout() {
            viewModel.getData()
        }
    }

    private fun initData() {
        viewModel.apply {
            isRefreshing.observe(this@MyTeacherActivity) {
                refreshLayout.isRefreshing = it
            }
            // An empty list shows noDataLayout but is still passed to setData. A non-empty list
            // hides it again.
            teacherList.observe(this@MyTeacherActivity) { list ->
                Timber.d("myTeachList: $list")
                if (list.isEmpty()) {
                    noDataLayout.visible()
                } else {
                    noDataLayout.gone()
                }
                adapter.setData(list)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The reload goes through the view model, so the teacherList and isRefreshing observers above
     * update the screen. Main-thread delivery keeps those updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshTeacherListEvent) {
        viewModel.getData()
    }

}
