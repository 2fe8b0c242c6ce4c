/*
 * Checks the recommend screen, which pages through recommended apps with a dot indicator and music
 * for each page. ShadowMediaPlayer is given media info so players can prepare and play under
 * Robolectric. The test reads the private mMediaPlayer field by reflection to follow which player
 * is current. A click on a page's button reports the click to the server and then launches either
 * the market listing or the installed app, depending on whether the package manager finds that
 * app.
 */
package com.dorrerix.partnertrainingstudent.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Looper
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.booking.withText
import com.dorrerix.partnertrainingstudent.ui.home.RecommendActivity
import com.dorrerix.partnertrainingstudent.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecommendTest {

    /** one page and one dot per app, the first selected with its music playing; a click is reported and opens the app. */
    @Test
    fun recommendPages() {
        login()
        // Without a media info provider the shadow player cannot prepare its data source; here
        // every source gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = Robolectric.buildActivity(RecommendActivity::class.java).setup().get()
        val dots = activity.findViewById<LinearLayout>(R.id.llIndicator)
        val pages = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // The dots and the first page both load asynchronously from the server, so the test waits
        // for three dots and the first page's text together.
        waitFor { dots.childCount == 3 && pages.withText("调音器") != null }
        assertEquals(listOf(true, false, false), dots.children.map { it.isSelected }.toList())
        // The player is private, so it is read by reflection on each use; the field is replaced
        // when the page changes, and the final check relies on that.
        val player = RecommendActivity::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }
        waitFor { (player.get(activity) as MediaPlayer).isPlaying }

        val button = pages.withText("立即体验")!!
        button.performClick()
        val card = StandInServer.list("recommend").getJSONObject(0)
        // The count is read from the first recommend card held by the server, so the report shows
        // up as that same object's clicks reaching 1.
        waitFor { card.optInt("clicks") == 1 }
        // not on the phone: its market page; once installed: the app itself
        assertEquals("market://details?id=com.dorrerix.tuner", shadowOf(activity).nextStartedActivity.dataString)
        val tuner = ComponentName("com.dorrerix.tuner", "com.dorrerix.tuner.Main")
        // Registering an activity with a MAIN/LAUNCHER filter for the package lets the package
        // manager find a launch intent, which switches the button from the market page to the app.
        shadowOf(activity.packageManager).addActivityIfNotPresent(tuner)
        shadowOf(activity.packageManager).addIntentFilterForActivity(tuner,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        button.performClick()
        assertEquals(tuner, shadowOf(activity).nextStartedActivity.component)

        // the next page's music takes over, and the first player is let go
        val first = player.get(activity) as MediaPlayer
        pages.smoothScrollToPosition(1)
        // smoothScrollToPosition advances only as the looper runs, so each poll idles 100 ms and
        // then checks whether the field holds a different player instance.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); player.get(activity) !== first }
        // END is the state a released player reaches, so the first player must have been released,
        // not just paused or stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    }
}
