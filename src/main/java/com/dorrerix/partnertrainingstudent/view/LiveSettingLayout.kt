/*
 * A settings panel that inflates its own layout and forwards three switch toggles, plus a tap on
 * its container, to callbacks the caller registers through init().
 */
package com.dorrerix.partnertrainingstudent.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorrerix.partnertrainingstudent.R

class LiveSettingLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.live_setting_layout, this)
    }

    /**
     * Calling this again replaces the earlier listeners, because each view keeps only one listener
     * of each kind.
     */
    fun init(
        changeCarema: (Boolean) -> Unit,
        changeMac: (Boolean) -> Unit,
        changeVideo: (Boolean) -> Unit,
        dismiss: () -> Unit
    ) {
        findViewById<Switch>(R.id.switchCamera).setOnCheckedChangeListener { _, isChecked ->
            changeCarema(isChecked)
        }
        findViewById<Switch>(R.id.switchMac).setOnCheckedChangeListener { _, isChecked ->
            changeMac(isChecked)
        }
        // The video callback gets the inverse of the switch state, so a checked switch sends
        // false.
        findViewById<Switch>(R.id.switchVideo).setOnCheckedChangeListener { _, isChecked ->
            changeVideo(!isChecked)
        }
        findViewById<ConstraintLayout>(R.id.cl_layout).setOnClickListener {
            dismiss()
        }
    }
}
