/*
 * A pen settings panel with three colours and three stroke widths. Tapping an option hides every
 * selection marker in its group, shows the marker at the same index and reports the chosen RGB
 * triple or width to a callback. Option views, marker views, colour triples and PAINT_WIDTH_LIST
 * are matched only by list position, so every group must keep the same order and length.
 */
package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrerix.base.utils.gone
import com.dorrerix.base.utils.visible
import com.dorrerix.partnertrainingstudent.R

/**
 * Index 0 pairs with paintWidth1 and index 2 with clickWidth3.
 */
val PAINT_WIDTH_LIST = arrayOf(4.0, 3.0, 2.0)
class PaintSettingLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Each colour is an RGB triple in 0..255. The callback receives this same array instance, so
    // changing its contents changes the colour for later taps.
    private val red = intArrayOf(255, 58, 58)
    private val yellow = intArrayOf(255, 226, 87)
    private val blue = intArrayOf(90, 198, 255)

    private val paintColorList = listOf(
        red, yellow, blue
    )

    // The lazy lookup defers findViewById until init() runs, after the constructor has inflated
    // the layout.
    private val paintColorSelectViewList by lazy {
        listOf(
            findViewById<View>(R.id.paintRedSelect),
            findViewById<View>(R.id.paintYellowSelect),
            findViewById<View>(R.id.paintBlueSelect),
        )
    }

    private val paintWidthSelectViewList by lazy {
        listOf(
            findViewById<View>(R.id.paintWidth1Select),
            findViewById<View>(R.id.paintWidth2Select),
            findViewById<View>(R.id.paintWidth3Select),
        )
    }

    private val paintColorViewList by lazy {
        listOf(
            findViewById<ImageFilterView>(R.id.paintColorRed),
            findViewById<ImageFilterView>(R.id.paintColorYellow),
            findViewById<ImageFilterView>(R.id.paintColorBlue),
        )
    }

    private val paintWidthViewList by lazy {
        listOf(
            findViewById<ImageFilterView>(R.id.paintWidth1),
            findViewById<View>(R.id.clickWidth2),
            findViewById<View>(R.id.clickWidth3),
        )
    }

    init {
        inflate(context, R.layout.paint_setting_layout, this)
    }

    fun init(selectColor:(IntArray)->Unit,selectWidth: (Double) -> Unit) {
        paintColorViewList.forEachIndexed { index, colorView ->
            colorView.setOnClickListener {
                paintColorSelectViewList.forEach {
                    it.gone()
                }
                selectColor(paintColorList[index])
                paintColorSelectViewList[index].visible()
            }
        }

        // For example, tapping clickWidth2 (index 1) hides all three width markers, passes 3.0 and
        // shows paintWidth2Select.
        paintWidthViewList.forEachIndexed { index, widthView ->
            widthView.setOnClickListener {
                paintWidthSelectViewList.forEach {
                    it.gone()
                }
                selectWidth(PAINT_WIDTH_LIST[index])
                paintWidthSelectViewList[index].visible()
            }
        }
    }
}
