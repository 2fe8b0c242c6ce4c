/*
 * Converts hex strings, color resource IDs and random values into Android color ints or "#RRGGBB"
 * strings. Both String.toColor overloads strip any '#', add one back and pass the result to
 * Color.parseColor, so text that is not valid hex throws IllegalArgumentException.
 */
package com.dorrerix.base.utils

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import java.util.Random

/**
 * 字符串转颜色值
 * @return [Int]
 */
fun String.toColor(): Int {
    //去除#号
    return Color.parseColor("#${if (this.contains("#")) this.replace("#", "") else this}")
}

/**
 * alpha is a percentage from 0 to 100 that becomes the leading ARGB byte. For example, 50 gives
 * 0.5 × 255 = 127, which is "7f", so "#FF0000" becomes "#7fFF0000".
 */
fun String.toColor(alpha: Int): Int {
    //去除#号
    val hexStr =
        alpha.toFloat().div(100).times(255).toInt().toString(16).padStart(2, '0') + "${if (this.contains("#")) this.replace(
            "#",
            ""
        ) else this}"
    return Color.parseColor("#${hexStr}")
}

/**
 * ResId转颜色值
 * @return [Int]
 */
fun Int.toColor(context: Context): Int {
    return ContextCompat.getColor(context, this)
}

/**
 * Each channel is a random value from 0 to 255 in uppercase hex, and single digits are
 * zero-padded. For example, 10 becomes "A" and then "0A", so the result is always seven
 * characters.
 */
fun getRandColor(): String {
    val random = Random()
    var R = Integer.toHexString(random.nextInt(256)).toUpperCase()
    var G = Integer.toHexString(random.nextInt(256)).toUpperCase()
    var B = Integer.toHexString(random.nextInt(256)).toUpperCase()
    R = if (R.length == 1) "0$R" else R
    G = if (G.length == 1) "0$G" else G
    B = if (B.length == 1) "0$B" else B
    return "#$R$G$B"
}
