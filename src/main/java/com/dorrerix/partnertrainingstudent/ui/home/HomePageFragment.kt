/*
 * Home screen that shows the signed-in user's name and avatar, up to two unread and two waiting
 * course records, every star teacher, an ad banner and a row of shortcut buttons.
 * HomePageViewModel holds the data as LiveData, and initData attaches one observer per stream that
 * rebuilds or toggles the matching part of the layout. A reload goes through viewModel.getData and
 * is started by a swipe, a RefreshHomePageEvent, or onStart once five minutes have passed since
 * lastRefreshTime. initView, setUserData and initData all call requireView, so they run only after
 * onCreateView has returned a view. The fragment registers with EventBus when the activity is
 * created and unregisters in onDestroy.
 */
package com.dorrerix.partnertrainingstudent.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.base.BaseColor
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.setHeight
import com.dorrerix.base.utils.setMargins
import com.dorrerix.base.utils.setVisible
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.entity.CourseRecordEntity
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.event.ChangeHomeTabEvent
import com.dorrerix.partnertrainingstudent.event.ChangeUserInfoEvent
import com.dorrerix.partnertrainingstudent.event.RefreshHomePageEvent
import com.dorrerix.partnertrainingstudent.event.ShowMessageBadgeEvent
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.ui.course.ExperienceClassActivity
import com.dorrerix.partnertrainingstudent.ui.home.view.HomeStarTeacherItemView
import com.dorrerix.partnertrainingstudent.ui.home.view.HomeTeacherItemView
import com.dorrerix.partnertrainingstudent.ui.home.viewmodel.HomePageViewModel
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.ui.mine.CourseRecordActivity
import com.dorrerix.partnertrainingstudent.utils.wxInviteShare
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.utils.umeng.UmengHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class HomePageFragment : Fragment() {

    /**
     * Scoped to this fragment, so the same view model and its loaded lists are reused while the
     * fragment instance lives.
     */
    private val viewModel by viewModels<HomePageViewModel>()
    // The first load starts with the fragment, so the five minutes are counted from its creation.
    private var lastRefreshTime = System.currentTimeMillis()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.d("HomePageFragment onActivityCreated")

        // Paired with the unregister in onDestroy, so the three onEvent handlers receive events
        // for the whole life of this fragment instance.
        EventBus.getDefault().register(this)

        initView()
        setUserData()
        initData()
    }

    private fun initData() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // never touch a missing view.
        viewModel.unreadList.observe(viewLifecycleOwner) {
            addUnreadView(it)
        }

        viewModel.waitingList.observe(viewLifecycleOwner) {
            addWaitingView(it)
        }

        viewModel.starTeacherList.observe(viewLifecycleOwner) {
            Timber.d("starTeacherList :$it")
            addStarTeacherView(it)
        }

        viewModel.showAd.observe(viewLifecycleOwner) {
            requireView().findViewById<ConstraintLayout>(R.id.adLayout).setVisible(it)
        }

        viewModel.isRefreshing.observe(viewLifecycleOwner) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = it
        }
    }

    private fun initView() {
        // Sizes the spacer view to the status bar height so the header content starts below the
        // status bar.
        requireView().findViewById<View>(R.id.statusView).setHeight(ImmersionBar.getStatusBarHeight(this))

        requireView().findViewById<ImageView>(R.id.ivAvatar) .setOnClickListener {
            InfoActivity.launch(requireContext(), true)
        }

        requireView().findViewById<ImageView>(R.id.messageBtn).setSafeOnClickListener {
            requireContext().startActivity(Intent(requireContext(), MessageActivity::class.java))
            // Hides the badge at once and clears the shared flag, so onStart does not show the
            // badge again after the user returns from the message screen.
            requireView().findViewById<ImageView>(R.id.ivBadge).gone()

            UmengHelper.showMessageBadge = false

            UMengEvent("home-msglist")
        }

        requireView().findViewById<TextView>(R.id.inviteTeacherBtn).setSafeOnClickListener {
            requireContext().wxInviteShare(H5.INVITE_TEACHER_URL)

            UMengEvent("home-inviteteacher")
        }

        requireView().findViewById<TextView>(R.id.howBtn).setSafeOnClickListener {
            WebViewActivity.launch(requireContext(), H5.HOW_CLASS)

            UMengEvent("home-classfaq")
        }

        requireView().findViewById<TextView>(R.id.inviteFriendBtn).setSafeOnClickListener {
            requireContext().wxInviteShare(H5.INVITE_FRIEND_URL)

            UMengEvent("home-invitestudent")
        }

        requireView().findViewById<TextView>(R.id.toolBtn).setSafeOnClickListener {
            requireContext().startActivity(Intent(requireContext(), RecommendActivity::class.java))

            UMengEvent("home-tools")
        }

        requireView().findViewById<ConstraintLayout>(R.id.adLayout).setSafeOnClickListener {
            ExperienceClassActivity.launch(context, "home")
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(BaseColor.colorAccent)
        // A swipe reloads both the header user data and the view model lists. The spinner is
        // driven only by the isRefreshing observer in initData.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            setUserData()
            viewModel.getData()
        }
    }

    private fun setUserData() {
        // With no user the name and avatar keep whatever they showed before.
        UserUtil.getUser()?.let {
            UserUtil.loadAvatar(requireView().findViewById(R.id.ivAvatar))
            requireView().findViewById<TextView>(R.id.tvName).text = it.name
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()

        // onStart only shows the badge. Hiding it happens in the message button handler.
        if (UmengHelper.showMessageBadge) requireView().findViewById<ImageView>(R.id.ivBadge).visible()

        // reload when the last refresh is more than five minutes old
        if (lastRefreshTime != 0L && System.currentTimeMillis() - lastRefreshTime > 300000) {
            // The timestamp is reset before the reload, so further onStart calls within the next
            // five minutes skip it. For example, a fragment last refreshed at 10:00 reloads on a
            // 10:06 return but not on a 10:04 one. Swipe refreshes and RefreshHomePageEvent do not
            // update this time.
            lastRefreshTime = System.currentTimeMillis()

            viewModel.getData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChangeUserInfoEvent) {
        setUserData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowMessageBadgeEvent) {
        // Shows the badge directly, whatever the value of UmengHelper.showMessageBadge.
        requireView().findViewById<ImageView>(R.id.ivBadge).visible()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshHomePageEvent) {
        // Reloads the lists without touching lastRefreshTime or the header user data.
        viewModel.getData()
    }

    /**
     * An empty list hides both the title and the container. Otherwise at most two records are
     * drawn, and the "more" link appears only when there are extra records. For example, five
     * records give two rows and a visible link, while two records give two rows and no link.
     */
    private fun addUnreadView(list: List<CourseRecordEntity>) {
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.unreadTitle).gone()
            requireView().findViewById<LinearLayout>(R.id.unreadLayout).gone()
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.unreadTitle).visible()
            requireView().findViewById<LinearLayout>(R.id.unreadLayout).visible()
        }

        requireView().findViewById<TextView>(R.id.unreadMore).setVisible(list.size > 2)
        // The listener is set again on every update. This replaces the previous listener instead
        // of adding another one.
        requireView().findViewById<TextView>(R.id.unreadMore).setSafeOnClickListener {
            requireContext().startActivity(Intent(requireContext(), CourseRecordActivity::class.java))
        }

        val size = Math.min(list.size, 2)

        // The observer can fire many times, for example on each reload. Clearing the container
        // first keeps rows from piling up.
        requireView().findViewById<LinearLayout>(R.id.unreadLayout).removeAllViews()
        for (i in 0 until size) {
            val item = HomeTeacherItemView(requireContext()).apply {
                // Each row is attached to the container inside apply, before its bottom margin of
                // dp12 is set.
                requireView().findViewById<LinearLayout>(R.id.unreadLayout).addView(this)

                setMargins(bottom = resources.getDimension(R.dimen.dp12).toInt())
            }

            // Unread rows pass true as the second argument, while the waiting list passes false
            // for the same item view type.
            item.setData(list[i], true)
        }
    }

    /**
     * Follows the same rules as addUnreadView: empty hides the section, at most two rows are
     * drawn, and the link shows when there are more than two.
     */
    private fun addWaitingView(list: List<CourseRecordEntity>) {
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.waitingTitle).gone()
            requireView().findViewById<LinearLayout>(R.id.waitingLayout).gone()
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.waitingTitle).visible()
            requireView().findViewById<LinearLayout>(R.id.waitingLayout).visible()
        }

        requireView().findViewById<TextView>(R.id.waitingMore).setVisible(list.size > 2)
        requireView().findViewById<TextView>(R.id.waitingMore).setSafeOnClickListener {
            // Instead of opening an activity, this link posts ChangeHomeTabEvent with index 1 for
            // whatever switches the tabs.
            EventBus.getDefault().post(ChangeHomeTabEvent(1))
        }

        val size = Math.min(list.size, 2)

        requireView().findViewById<LinearLayout>(R.id.waitingLayout).removeAllViews()
        for (i in 0 until size) {
            val item = HomeTeacherItemView(requireContext()).apply {
                requireView().findViewById<LinearLayout>(R.id.waitingLayout).addView(this)

                setMargins(bottom = resources.getDimension(R.dimen.dp12).toInt())
            }

            item.setData(list[i], false)
        }
    }

    /**
     * Unlike the two course lists, star teachers have no two-item limit and no "more" link, so
     * every entity gets its own row.
     */
    private fun addStarTeacherView(list: List<TeacherEntity>) {
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.starTeacherTitle).gone()
            requireView().findViewById<LinearLayout>(R.id.starTeacherLayout).gone()
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.starTeacherTitle).visible()
            requireView().findViewById<LinearLayout>(R.id.starTeacherLayout).visible()
        }

        // Cleared for the same reason as the course lists, so each update replaces the rows
        // instead of adding to them.
        requireView().findViewById<LinearLayout>(R.id.starTeacherLayout).removeAllViews()
        for (entity in list) {
            val item = HomeStarTeacherItemView(requireContext()).apply {
                requireView().findViewById<LinearLayout>(R.id.starTeacherLayout).addView(this)

                setMargins(bottom = resources.getDimension(R.dimen.dp12).toInt())
            }

            item.setData(entity)
        }
    }
}
