/*
 * Hosts the three main tabs in a ViewPager2 and keeps the custom tab icons in line with the
 * selected page. Tab clicks and ChangeHomeTabEvent both change the current pager item. The
 * page-change callback then updates the icons and logs a tab event. The activity stays registered
 * on the default EventBus from onCreate until onDestroy. It also handles InvitePendingEvent by
 * showing a dialog, and it uploads the push token at start.
 */
package com.dorrerix.partnertrainingstudent.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.base.utils.toast
import com.dorrerix.network.CommonNetwork
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.event.ChangeHomeTabEvent
import com.dorrerix.partnertrainingstudent.event.InvitePendingEvent
import com.dorrerix.partnertrainingstudent.ui.home.HomePageFragment
import com.dorrerix.partnertrainingstudent.ui.mine.MineFragment
import com.dorrerix.partnertrainingstudent.ui.timetable.TimetableFragment
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.view.InvitePendingDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(R.layout.activity_main) {

    /**
     * Time of the last back press in milliseconds. Zero means back has not been pressed yet.
     */
    private var backPressedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, so the subscriber methods
        // below only get events while the activity exists.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()

        viewPager.adapter = ViewPagerAdapter()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change goes through here, whether it comes from a swipe, a tab click
                // or an event, so the icons cannot drift from the page.
                selectTab(position)
                when (position) {
                    0 -> UMengEvent(this@MainActivity, "tab-home")
                    1 -> UMengEvent(this@MainActivity, "tab-timetable")
                    2 -> UMengEvent(this@MainActivity, "tab-my")
                }
            }
        })
        // A limit of 3 with only 3 pages keeps every tab's fragment alive when switching tabs.
        viewPager.offscreenPageLimit = 3

        tabHome.setOnClickListener { viewPager.currentItem = 0 }
        tabTimetable.setOnClickListener { viewPager.currentItem = 1 }
        tabMine.setOnClickListener { viewPager.currentItem = 2 }
        CommonNetwork.uploadPushToken(this)
    }

    override fun onBackPressed() {
        // Example: a press at 10000 ms followed by one at 11500 ms gives a gap of 1500, which is
        // under 2000, so the activity finishes. A second press after 2000 ms only shows the toast
        // again.
        if (backPressedTime != 0L && System.currentTimeMillis() - backPressedTime < 2000) {
            finish()
        } else {
            toast("再按一次退出")
        }
        // This is updated on every press, so each toast starts a new 2-second window.
        backPressedTime = System.currentTimeMillis()
    }

    /**
     * 判断是否选中
     */
    private fun selectTab(position: Int) {
        // Any position other than 0 or 1 falls into else and selects the mine icon.
        when (position) {
            0 -> {
                ivHome.setBackgroundResource(R.drawable.tab_ic_home_sel)
                ivTimetable.setBackgroundResource(R.drawable.tab_ic_class_unsel)
                ivMine.setBackgroundResource(R.drawable.tab_ic_mine_unsel)
            }
            1 -> {
                ivHome.setBackgroundResource(R.drawable.tab_ic_home_unsel)
                ivTimetable.setBackgroundResource(R.drawable.tab_ic_class_sel)
                ivMine.setBackgroundResource(R.drawable.tab_ic_mine_unsel)
            }
            else -> {
                ivHome.setBackgroundResource(R.drawable.tab_ic_home_unsel)
                ivTimetable.setBackgroundResource(R.drawable.tab_ic_class_unsel)
                ivMine.setBackgroundResource(R.drawable.tab_ic_mine_sel)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChangeHomeTabEvent) {
        // The position must lie in 0..2 to match the adapter's page count.
        viewPager.currentItem = event.position
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InvitePendingEvent) {
        // A new dialog is built for each event.
        InvitePendingDialog(this).show(event.entity)
    }

    /**
     * Page order 0, 1, else must match the tab indexes used by the click listeners and selectTab.
     */
    inner class ViewPagerAdapter() : FragmentStateAdapter(this@MainActivity) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> HomePageFragment()
                1 -> TimetableFragment()
                else -> MineFragment()
            }
        }

        override fun getItemCount(): Int {
            return 3
        }
    }
}
