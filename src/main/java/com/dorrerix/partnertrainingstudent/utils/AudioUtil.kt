/*
 * Plays teacher voice comments through one shared MediaPlayer and pushes playback progress to the
 * registered CourseCommentView from a 100 ms timer. Each play call first stops the previous view
 * and player, then prepares the new source synchronously and installs the prepared and completion
 * listeners. stop and clear drop the view and comment id, while release also stops and frees the
 * player and cancels the timer.
 */
package com.dorrerix.partnertrainingstudent.utils

import android.media.MediaPlayer
import com.dorrerix.partnertrainingstudent.entity.CommentEntity
import com.dorrerix.partnertrainingstudent.ui.mine.view.CourseCommentView
import java.io.IOException
import java.util.Timer
import kotlin.concurrent.timer
import timber.log.Timber

/**
 * One shared player, so only one comment plays at a time; a new play releases the one before.
 */
object AudioUtil {
    private var mMediaPlayer: MediaPlayer?=null
    private var timer: Timer?=null
    var commentView: CourseCommentView?=null
    /**
     * Holds the teacherCommentId of the comment being played, and is empty when nothing plays.
     */
    var commentId:String=""

    fun play(commentView: CourseCommentView, entity: CommentEntity){
        this.commentView?.also {
            it.stopVoice()
            stop()
        }
        mMediaPlayer?.release()
        mMediaPlayer = null
        try {
            this.commentView=commentView
            commentId=entity.teacherCommentId
            val mediaPlayer: MediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(entity.teacherVoiceComments)
            mediaPlayer.prepare()
            // 开始播放
            mediaPlayer.setOnPreparedListener { player ->
                player.start()
                // The timer block runs on a background thread, so progress is called off the main
                // thread.
                val t= timer(period = 100) {
                    AudioUtil.commentView?.progress(getPercent())
                }
                timer=t
            }
            // 结束播放
            mediaPlayer.setOnCompletionListener {
                AudioUtil.commentView?.progress(getPercent())
                timer?.cancel()
                timer=null
            }
            mMediaPlayer = mediaPlayer
        } catch (e:java.lang.Exception) {
            // Nothing plays, so the view goes back to its play state.
            Timber.d("exception: ${e.message}")
            commentView.stopVoice()
            clear()
        }
    }

    /**
     * Prepares the url synchronously only to read its duration in ms; returns 0 for an empty url
     * or after an IOException, and that case still resets and releases the player.
     */
    fun getAudioVoiceTime(url: String):Long{
        if (url.isEmpty()){
            return 0L
        }
        val mediaPlayer: MediaPlayer = MediaPlayer()
        var time=0L
        try {
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepare()
            time=mediaPlayer.duration.toLong()
            // Only a prepared player can be stopped.
            mediaPlayer.stop()
        } catch (e: IOException){
            Timber.d("exception: ${e.message}")
        }
        mediaPlayer.reset()
        mediaPlayer.release()
        return time
    }

    /**
     * Example: position 2500 of a 10000 ms clip gives 0.25.
     */
    private fun getPercent(): Float = mMediaPlayer!!.currentPosition.toFloat() / mMediaPlayer!!.duration

    /**
     * Unlike release, keeps the player; the next play releases it.
     */
    fun stop(){
        mMediaPlayer?.stop()
        timer?.cancel()
        clear()
    }

    fun clear(){
        commentView=null
        commentId=""
    }

    fun release(){
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        // A released player can't be stopped, so the next release must not see it.
        mMediaPlayer = null
        timer?.cancel()
        timer=null
        clear()
    }
}
