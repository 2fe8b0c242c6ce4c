/*
 * Shows one labelled five-star rating. The layout is inflated in init. setData then sets the label
 * and switches each of the five star images between the on and off drawable by comparing the
 * star's position with the count.
 */
package com.dorrerix.partnertrainingstudent.ui.mine.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrerix.partnertrainingstudent.R

class CourseCommentStarView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Looked up lazily on the first setData call, after init has inflated the layout. The list
     * order is the star order, so index 0 is the first star.
     */
    private val starViews: List<ImageView> by lazy {
        listOf(
            findViewById(R.id.ivStar1),
            findViewById(R.id.ivStar2),
            findViewById(R.id.ivStar3),
            findViewById(R.id.ivStar4),
            findViewById(R.id.ivStar5),
        )
    }

    init {
        inflate(context, R.layout.course_comment_star_layout, this)
    }

    fun setData(name: String, starCount: Int) {
        findViewById<TextView>(R.id.tvName).text = name
        // Star i is on when i < starCount, so a count of 3 lights indices 0 to 2. Zero or a
        // negative count lights none, and any count above 5 lights all five.
        starViews.forEachIndexed { index, imageView ->
            if (index < starCount) {
                imageView.setBackgroundResource(R.drawable.comment_star_on)
            } else {
                imageView.setBackgroundResource(R.drawable.comment_star_off)
            }
        }
    }
}
