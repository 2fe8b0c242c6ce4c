/*
 * Shows the signed-in user's name, masked mobile and avatar above a menu of rows, each of which
 * opens another screen. Once its activity exists, the fragment registers with the default
 * EventBus, sets up the row click handlers and fills the header from UserUtil. Each
 * ChangeUserInfoEvent then refills the header on the main thread. It stays registered until
 * onDestroy, so header updates can arrive at any point in between.
 */
package com.dorrerix.partnertrainingstudent.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toSecretMobile
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.H5
import com.dorrerix.partnertrainingstudent.event.ChangeUserInfoEvent
import com.dorrerix.partnertrainingstudent.ui.WebViewActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * This runs after onCreateView, so the synthetic view properties already point into the
     * inflated layout. Registering before the first setUserData means any later
     * ChangeUserInfoEvent refreshes the header.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
        setUserData()
    }

    /**
     * The header row and the avatar both open InfoActivity with the same true flag. Feedback hands
     * H5.FEEDBACK_URL to WebViewActivity, and the other rows start their activities with a plain
     * explicit Intent from the fragment's context.
     */
    private fun initView() {
        infoLayout.setSafeOnClickListener {
            InfoActivity.launch(requireContext(), true)
        }
        ivAvatar.setSafeOnClickListener {
            InfoActivity.launch(requireContext(), true)
        }
        accountLayout.setSafeOnClickListener {
            val intent = Intent(requireContext(), AccountSettingActivity::class.java)
            requireContext().startActivity(intent)
        }
        feedbackLayout.setSafeOnClickListener {
            WebViewActivity.launch(requireContext(), H5.FEEDBACK_URL)
        }
        aboutLayout.setSafeOnClickListener {
            val intent = Intent(requireContext(), AboutActivity::class.java)
            requireContext().startActivity(intent)
        }
        myTeacherLayout.setSafeOnClickListener {
            val intent = Intent(requireContext(), MyTeacherActivity::class.java)
            requireContext().startActivity(intent)
        }
        courseRecordLayout.setSafeOnClickListener {
            val intent = Intent(requireContext(), CourseRecordActivity::class.java)
            requireContext().startActivity(intent)
        }
    }

    /**
     * With no stored user, the method returns before touching any view, so the header keeps
     * whatever the layout or an earlier call left there.
     */
    private fun setUserData() {
        val user = UserUtil.getUser() ?: return
        UserUtil.loadAvatar(ivAvatar)
        tvName.text = user.name
        // The number is shown as returned by toSecretMobile, not as stored on the user.
        tvMobile.text = user.mobile.toSecretMobile()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode is required because setUserData writes to views, even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChangeUserInfoEvent) {
        setUserData()
    }
}
