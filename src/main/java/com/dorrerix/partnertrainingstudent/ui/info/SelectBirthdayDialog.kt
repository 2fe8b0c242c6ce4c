/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day, and reports the chosen
 * date through the changeTime callback. onCreate fills the value lists once, and show binds the
 * wheels to them; its super call creates the dialog on first use, so the lists are ready in time.
 * Moving the year or month wheel recomputes the month's length, which may clamp the day and
 * rebuild the day wheel. Every wheel move and the confirm button report the year, the zero-based
 * month and the day.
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
import timber.log.Timber

class SelectBirthdayDialog(
    context: Context,
    val changeTime: (year: Int, month: Int, day: Int) -> Unit
) : AppCompatDialog(context, R.style.dialog_style) {
    private val LOG_TAG = "SelectBirthdayDialogLog"

    /**
     * Each wheel index maps into one of these lists, so newVal is a position and not the value
     * itself.
     */
    private val yearList = arrayListOf<Int>()
    private val monthList = arrayListOf<Int>()
    private val dayList = arrayListOf<Int>()

    /**
     * The current selection: month is zero-based and day is one-based.
     */
    private var year = 2014
    private var month = 0
    private var day = 1
    /**
     * The number of days in the selected month; 31 matches the starting month of January.
     */
    private var dayCount = 31

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_birthday)
        window!!.apply {
            setGravity(Gravity.BOTTOM)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }
        initYear()
        initMonth()
        initDay()
    }

    private fun initYear() {
        // The +1 is needed because until excludes its bound, so the current year is the last
        // entry.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR) + 1
        for (index in 2000 until currentYear) {
            yearList.add(index)
        }
    }
    private fun initMonth() {
        for (index in 0 until 12) {
            monthList.add(index)
        }
    }
    private fun initDay() {
        // All 31 days are always listed; the day wheel only exposes the first dayCount of them
        // through maxValue.
        for (index in 1..31) {
            dayList.add(index)
        }
    }

    private fun changeTime() {
        changeTime.invoke(year, month, day)
    }

    private fun refreshDayCount() {
        val calendar = Calendar.getInstance()
        // Start from the first day so the selected month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)

        // For example, month 1 (February) in a leap year gives 29, and month 3 (April) gives 30.
        val count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        Timber.d("$LOG_TAG refreshDayCount $count")

        // The day wheel is rebuilt only when the month length changes. A day past the new end is
        // clamped, so 31 becomes 29 when switching to February of a leap year.
        if (dayCount != count) {
            if (day > count) {
                day = count
            }
            dayCount = count
            setDayData()
        }
    }

    override fun show() {
        super.show()

        findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
            changeTime()
            dismiss()
        }

        val yearNumberPicker = findViewById<NumberPickerView>(R.id.yearNumberPicker)!!
        yearNumberPicker.displayedValues = yearList.map { it.toString() }.toTypedArray()
        yearNumberPicker.maxValue = yearList.size - 1
        yearNumberPicker.minValue = 0
        // Maps the wheel index back to a year, then re-checks the month length, because February's
        // length depends on the year.
        yearNumberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            year = yearList[newVal]
            refreshDayCount()
            changeTime()
        }
        yearNumberPicker.value = yearList.indexOf(year)

        val monthNumberPicker = findViewById<NumberPickerView>(R.id.monthNumberPicker)!!
        // The wheel shows 1 to 12, while the stored month stays zero-based.
        monthNumberPicker.displayedValues = monthList.map { it + 1 }.map { it.toString() }.toTypedArray()
        monthNumberPicker.maxValue = monthList.size - 1
        monthNumberPicker.minValue = 0
        monthNumberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            month = monthList[newVal]
            refreshDayCount()
            changeTime()
        }
        monthNumberPicker.value = monthList.indexOf(month)

        // The day wheel is built last, after year and month, and refreshDayCount calls this again
        // whenever dayCount changes.
        setDayData()
    }
    private fun setDayData() {
        val dayNumberPicker = findViewById<NumberPickerView>(R.id.dayNumberPicker)!!
        dayNumberPicker.displayedValues = dayList.map { it.toString() }.toTypedArray()
        // With dayCount 30, the indices 0 to 29 show days 1 to 30.
        dayNumberPicker.maxValue = dayCount - 1
        dayNumberPicker.minValue = 0
        dayNumberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            day = dayList[newVal]
            changeTime()
        }
        dayNumberPicker.value = dayList.indexOf(day)
    }
}
