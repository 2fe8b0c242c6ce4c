/*
 * Checks MainActivity's bottom tabs and back handling after a login. icon reads, through
 * Robolectric's drawable shadow, which resource a tab icon's background came from, so selected and
 * unselected states can be told apart. Tabs follow the pager whether the change comes from a tab
 * click or a ChangeHomeTabEvent posted on the default EventBus.
 */
package com.dorrerix.partnertrainingstudent.main

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.event.ChangeHomeTabEvent
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.waitFor
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun tabsFollowThePageAndBackTwiceLeaves() {
        login()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        fun icon(id: Int) = shadowOf(activity.findViewById<View>(id).background).createdFromResId

        // Clicking the timetable tab moves the pager to page 1; only that tab shows its selected
        // icon.
        activity.findViewById<View>(R.id.tabTimetable).performClick()
        waitFor { pager.currentItem == 1 }
        assertEquals(R.drawable.tab_ic_class_sel, icon(R.id.ivTimetable))
        assertEquals(R.drawable.tab_ic_home_unsel, icon(R.id.ivHome))
        // An event for page 2 also moves the pager, swaps the icons and logs tab-my as the latest
        // analytics event.
        EventBus.getDefault().post(ChangeHomeTabEvent(2))
        waitFor { pager.currentItem == 2 }
        assertEquals(R.drawable.tab_ic_mine_sel, icon(R.id.ivMine))
        assertEquals(R.drawable.tab_ic_class_unsel, icon(R.id.ivTimetable))
        assertEquals("tab-my", MobclickAgent.events.last().first)

        // The first back press only shows a toast and keeps the activity; a second press right
        // after finishes it.
        activity.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
