/*
 * Calendar helpers: a year and month label, plus in-place moves to the month's first day or by one
 * day or month.
 */
@file:JvmName("CalendarUtilsKt")

package com.dorrerix.partnertrainingstudent.utils

import java.util.Calendar

fun calendarToMonth(calendar: Calendar): String {
    // MONTH is zero-based, so 1 is added; MONTH 2 becomes 03.
    return "${calendar.get(Calendar.YEAR)}年${if (calendar.get(Calendar.MONTH)+1<10) "0${calendar.get(Calendar.MONTH)+1}" else (calendar.get(Calendar.MONTH)+1).toString()}月"
}

fun Calendar.firstDayOfMonth() {
    this.set(Calendar.DAY_OF_MONTH, 1)
}

fun Calendar.addOnDay() {
    this.add(Calendar.DAY_OF_MONTH, 1)
}

fun Calendar.addOnMonth() {
    this.add(Calendar.MONTH, 1)
}

fun Calendar.subOnMonth() {
    this.add(Calendar.MONTH, -1)
}
