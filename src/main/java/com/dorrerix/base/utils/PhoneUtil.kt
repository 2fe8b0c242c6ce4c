/*
 * Validates mobile numbers and masks their middle digits for display.
 */
package com.dorrerix.base.utils

import java.util.regex.Pattern

/**
 * 手机号验证
 *
 * @return 验证通过返回true
 */
fun String.isMobile(): Boolean {
    // Requires exactly eleven digits with a leading 1.
    val p = Pattern.compile("^[1]\\d{10}\$")
    val m = p.matcher(this)
    return m.matches()
}

/**
 * 手机号码隐私处理  13812345678 => 138 **** 5678
 * @return [String]
 */
fun String.toSecretMobile(): String {
    // Input shorter than seven characters throws IndexOutOfBoundsException.
    return replaceRange(3, 7, " **** ")
}
