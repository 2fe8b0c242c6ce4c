/*
 * Shows a bottom-anchored wheel of years from 2000 through the current year and passes the chosen
 * year to the callback given to show. onCreate builds the list once and points the selection at
 * 2019, and show binds the wheel to that list. The callback runs on every wheel move and again on
 * confirm, which dismisses the dialog first and then reports.
 */
package com.dorrerix.partnertrainingstudent.ui.info

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.dorrerix.partnertrainingstudent.R
import java.util.Calendar

class SelectStudyTimeDialog(context: Context) : AppCompatDialog(context, R.style.dialog_style) {

    /**
     * The index into yearList, kept across shows, so a reopened dialog starts on the last pick.
     */
    private var selectedIndex = 0

    private val yearList = arrayListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_study_time)
        window!!.apply {
            setGravity(Gravity.BOTTOM)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }
        initYearList()
    }

    private fun initYearList() {
        // The +1 makes the current year the last entry, because until excludes its bound.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR) + 1
        for (index in 2000 until currentYear) {
            yearList.add(index)
        }
        // Because the list starts at 2000, this index is 19.
        selectedIndex = yearList.indexOf(2019)
    }

    fun show(selectStudyTime: (time: Int) -> Unit) {
        super.show()

        findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
            dismiss()
            // Reads the stored index, so the confirmed year is the last one the wheel reported.
            selectStudyTime(yearList[selectedIndex])
        }

        findViewById<NumberPickerView>(R.id.wheelPicker)!!.apply {
            displayedValues = yearList.map { it.toString() }.toTypedArray()
            maxValue = yearList.size - 1
            minValue = 0
            setOnValueChangedListener { picker, oldVal, newVal ->
                selectedIndex = newVal
                selectStudyTime(yearList[newVal])
            }
            wrapSelectorWheel = false
            // Places the wheel on the stored selection, which is 2019 on the first show.
            value = selectedIndex
        }
    }
}
