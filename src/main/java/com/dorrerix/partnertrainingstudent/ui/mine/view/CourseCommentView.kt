/*
 * Renders a teacher's lesson feedback from a CourseDetailEntity. It shows either a fixed message
 * when there is no comment, or five star rows with an optional text comment and an optional voice
 * clip that has a play button. setData decides what is visible and sets the bottom margins. Clicks
 * on the play button toggle isPlay through playVoice and stopVoice and start or stop AudioUtil.
 * progress moves the playback bar by setting the width percentage of voiceAppraiseLayout, and a
 * value of exactly 1 ends playback through stopVoice and clears AudioUtil.
 */
package com.dorrerix.partnertrainingstudent.ui.mine.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw

import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.setWidth
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.CourseDetailEntity
import com.dorrerix.partnertrainingstudent.utils.AudioUtil
import com.dorrerix.partnertrainingstudent.utils.secToMin
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class CourseCommentView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Bottom gap in pixels. It is placed below the star block or the text comment only when
     * something follows them.
     */
    private val spaceMargin: Int by lazy { resources.getDimension(R.dimen.dp16).toInt() }
    /**
     * Main-dispatcher scope, used only by progress and created on its first call.
     */
    private val mainScope: CoroutineScope by lazy { MainScope() }

    /**
     * True while the play button means stop. Only playVoice and stopVoice change it.
     */
    private var isPlay = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.course_comment_layout, this)
    }

    fun setData(entity: CourseDetailEntity) {
        val tvComment = findViewById<TextView>(R.id.tvComment)
        // This params object is changed and then assigned back to the view, so that the new bottom
        // margin takes effect.
        val tvCommentLayoutParams = tvComment.layoutParams as LayoutParams
        // No comment: the stars and voice block are hidden, and the fixed message is shown with no
        // bottom margin.
        if (!entity.comment) {
            findViewById<LinearLayout>(R.id.startLayout).gone()
            findViewById<TextView>(R.id.tvComment).visible()
            findViewById<TextView>(R.id.tvComment).text = "老师还没有写评语～"
            tvCommentLayoutParams.bottomMargin = 0
            findViewById<TextView>(R.id.tvComment).layoutParams = tvCommentLayoutParams
            findViewById<ConstraintLayout>(R.id.voiceLayout).gone()
        } else {
            val comment = entity.commentDTO
            findViewById<LinearLayout>(R.id.startLayout).visible()
            findViewById<CourseCommentStarView>(R.id.expressiveStar)
                .setData("课堂总体表现", comment.expressive)
            findViewById<CourseCommentStarView>(R.id.intonationStar)
                .setData("音符准确度", comment.intonation)
            findViewById<CourseCommentStarView>(R.id.rhythmStar)
                .setData("节奏准确度", comment.rhythm)
            findViewById<CourseCommentStarView>(R.id.completenessStar)
                .setData("演奏完整度", comment.completeness)
            findViewById<CourseCommentStarView>(R.id.fingeringStar)
                .setData("手型基本功", comment.fingering)
            // With empty text the text view is only hidden, and its margin is left as it was.
            val hasComment = comment.teacherComments.isNotEmpty()
            if (hasComment) {
                findViewById<TextView>(R.id.tvComment).visible()
                findViewById<TextView>(R.id.tvComment).text = comment.teacherComments
                tvCommentLayoutParams.bottomMargin = spaceMargin
                findViewById<TextView>(R.id.tvComment).layoutParams = tvCommentLayoutParams
            } else {
                findViewById<TextView>(R.id.tvComment).gone()
            }
            val hasVoice = comment.teacherVoiceComments.isNotEmpty()
            if (hasVoice) {
                val duration = comment.voiceCommentsDuration.toLong()
                findViewById<TextView>(R.id.tvDuration).text = secToMin(duration)

                // Clips longer than 60 seconds get the smaller dp10 text size: 61 gives dp10,
                // while 60 gives dp14.
                if (duration > 60) {
                    findViewById<TextView>(R.id.tvDuration).setTextSize(TypedValue.COMPLEX_UNIT_PX
                        ,resources.getDimension(R.dimen.dp10))
                } else {
                    findViewById<TextView>(R.id.tvDuration).setTextSize(TypedValue.COMPLEX_UNIT_PX
                        ,resources.getDimension(R.dimen.dp14))
                }

                findViewById<ConstraintLayout>(R.id.voiceLayout).visible()
                // Runs just before drawing, once ivVoiceAppraiseDefault has been measured, and
                // copies that view's width to ivVoiceAppraise.
                findViewById<ImageView>(R.id.ivVoiceAppraise).doOnPreDraw {
                    findViewById<ImageView>(R.id.ivVoiceAppraise).setWidth(
                        findViewById<ImageView>(R.id.ivVoiceAppraiseDefault).width
                    )
                }
                // The listener captures the comment from this call, so calling setData again
                // replaces it with one tied to the latest entity.
                findViewById<ImageView>(R.id.voidPlayBtn).setSafeOnClickListener {
                    if (isPlay) {
                        stopVoice()
                        AudioUtil.stop()
                    } else {
                        UMengEvent(context, "class-report-play")
                        playVoice()
                        AudioUtil.play(this, comment)
                    }
                }
            } else {
                findViewById<ConstraintLayout>(R.id.voiceLayout).gone()
            }
            val startLayoutLayoutParams = findViewById<LinearLayout>(R.id.startLayout)
                .layoutParams as LayoutParams
            // The star block keeps a bottom gap only when text or voice is shown below it.
            if (hasComment || hasVoice) {
                startLayoutLayoutParams.bottomMargin = spaceMargin
            } else {
                startLayoutLayoutParams.bottomMargin = 0
            }
            findViewById<LinearLayout>(R.id.startLayout).layoutParams = startLayoutLayoutParams
        }
    }

    /**
     * Resets the bar to 0 at start. The click handler calls this before AudioUtil.play.
     */
    fun playVoice() {
        isPlay = true
        findViewById<ImageView>(R.id.voidPlayBtn).setBackgroundResource(R.drawable.voice_stop)
        setVoicePercent(0F)
    }

    fun stopVoice() {
        isPlay = false
        findViewById<ImageView>(R.id.voidPlayBtn).setBackgroundResource(R.drawable.voice_play)
        setVoicePercent(0F)
    }

    /**
     * The update runs in a coroutine on mainScope because it changes view layout. The check is
     * exact equality with 1F, so a value such as 0.999 only moves the bar and does not end
     * playback.
     */
    fun progress(percent: Float) {
        mainScope.launchSafe {
            if (percent == 1F) {
                stopVoice()
                AudioUtil.clear()
            } else {
                setVoicePercent(percent)
            }
        }
    }

    /**
     * percent is a fraction of the parent width, so 0.5 gives half the width. The 0 passed by
     * playVoice and stopVoice empties the bar.
     */
    private fun setVoicePercent(percent: Float) {
        val layoutParams = findViewById<ConstraintLayout>(R.id.voiceAppraiseLayout)
                .layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentWidth = percent
        findViewById<ConstraintLayout>(R.id.voiceAppraiseLayout).layoutParams = layoutParams
    }
}
