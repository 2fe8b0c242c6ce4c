/*
 * Stands in for the NumberPickerView library's wheel (cn.carbswang.android.numberpickerview), which
 * can't be had here: android.widget.NumberPicker does the work; the members the profile dialogs call
 * (displayedValues, minValue, maxValue, value, wrapSelectorWheel, setOnValueChangedListener) are its own.
 */
package cn.carbswang.android.numberpickerview.library

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs)
