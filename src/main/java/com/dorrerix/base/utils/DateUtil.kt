/*
 * Compares Calendars by day. isSameDay checks year, month and day-of-month, each read in its
 * calendar's own time zone, and compare uses it to return 0 for the same day or else the signed
 * millisecond difference.
 */
package com.dorrerix.base.utils

import java.util.Calendar

object DateUtil {

    /**
     * 比较两个日期是否在同一天
     * @return [Boolean]
     */
    fun isSameDay(calendar1: Calendar, calendar2: Calendar): Boolean {
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE))
    }

    /**
     * 比较两个日期
     * @return [Int]
     */
    fun compare(calendar1: Calendar, calendar2: Calendar): Int {
        val isSame = isSameDay(calendar1, calendar2)
        // 限制在Int范围内，避免相差较大时符号翻转
        val difference = (calendar1.timeInMillis - calendar2.timeInMillis)
            .coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
        // The result is positive when calendar1 is later. For example, two days apart gives
        // 172,800,000, while thirty days (2,592,000,000) is clamped to 2,147,483,647.
        return if (isSame) 0 else difference
    }
}
