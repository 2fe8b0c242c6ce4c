/*
 * Shows a bottom-anchored wheel of instrument names and hands the chosen InstrumentEntity to the
 * callback passed to show. The list must be supplied through setInstrumentList before show;
 * without it the wheel is left unconfigured and confirm only dismisses. selectedIndex survives
 * dismissal, so a reopened dialog starts on the last pick. The callback runs on every wheel move
 * and again on confirm.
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
import com.dorrerix.partnertrainingstudent.entity.InstrumentEntity

class SelectInstrumentDialog(context: Context) : AppCompatDialog(context, R.style.dialog_style) {

    private var instrumentList: List<InstrumentEntity>? = null
    /**
     * The index into instrumentList, kept across shows of the same dialog.
     */
    private var selectedIndex = 0

    fun setInstrumentList(instrumentList: List<InstrumentEntity>?) {
        this.instrumentList = instrumentList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_instrument)
        window!!.apply {
            setGravity(Gravity.BOTTOM)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    fun show(selectInstrument: (instrument: InstrumentEntity) -> Unit) {
        // The dialog is shown first so that onCreate has set the layout before the views are
        // looked up.
        super.show()

        findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
            // An index kept from a longer list, or an empty list, selects nothing.
            instrumentList?.getOrNull(selectedIndex)?.let {
                selectInstrument(it)
            }
            dismiss()
        }

        // The wheel is configured only when a list was given.
        instrumentList?.let { list ->
            findViewById<NumberPickerView>(R.id.wheelPicker)!!.apply {
                displayedValues = list.map { it.name }.toTypedArray()
                maxValue = list.size - 1
                minValue = 0
                setOnValueChangedListener { picker, oldVal, newVal ->
                    selectedIndex = newVal
                    // Reports each scroll at once, before any confirm.
                    selectInstrument(list[newVal])
                }
                // The wheel stops at the first and last names instead of wrapping around.
                wrapSelectorWheel = false
                value = selectedIndex
            }
        }
    }
}
