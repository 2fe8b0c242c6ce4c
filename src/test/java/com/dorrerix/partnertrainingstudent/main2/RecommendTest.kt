package com.dorrerix.partnertrainingstudent.main2

import android.media.MediaPlayer
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.booking.login
import com.dorrerix.partnertrainingstudent.booking.waitFor
import com.dorrerix.partnertrainingstudent.booking.withText
import com.dorrerix.partnertrainingstudent.ui.home.RecommendActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class RecommendTest {

    /** J7: one page and one dot per app, the first selected with its music playing; a click is reported. */
    @Test
    fun recommendPages() {
        login()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = Robolectric.buildActivity(RecommendActivity::class.java).setup().get()
        val dots = activity.findViewById<LinearLayout>(R.id.llIndicator)
        val pages = activity.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor { dots.childCount == 3 && pages.withText("调音器") != null }
        assertEquals(listOf(true, false, false), dots.children.map { it.isSelected }.toList())
        val player = RecommendActivity::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }
        waitFor { (player.get(activity) as MediaPlayer).isPlaying }

        pages.withText("立即体验")!!.performClick()
        val card = StandInServer.list("recommend").getJSONObject(0)
        waitFor { card.optInt("clicks") == 1 }
    }
}
