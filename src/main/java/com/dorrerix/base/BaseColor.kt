/*
 * Shared color value; toInt() narrows the Long hex literal to an ARGB Int.
 */
package com.dorrerix.base

/**
 * 常用颜色值
 */
object BaseColor {
    const val colorAccent = 0xFFFF7A45.toInt()
}
