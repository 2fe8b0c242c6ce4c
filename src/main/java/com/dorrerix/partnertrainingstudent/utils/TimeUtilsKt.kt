/*
 * Converts between epoch milliseconds, Date values and pattern strings, and turns dates into
 * weekday names, ages, year counts and short durations. Each call makes its own SimpleDateFormat
 * or Calendar in the default locale and time zone. startChronTiming drives a Chronometer that
 * counts down to a start time and then counts up from it.
 */
@file:JvmName("TimeUtilsKt")

package com.dorrerix.partnertrainingstudent.utils

import android.os.SystemClock
import android.widget.Chronometer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import kotlin.ranges.coerceAtLeast

fun longToDateString(time: Long, formatStr: String): String {
    return SimpleDateFormat(formatStr).format(Date(time))
}

fun getDayOfDate(date: Date): Int {
    val calendar = Calendar.getInstance()
    calendar.time = date
    return calendar.get(Calendar.DAY_OF_MONTH)
}

/**
 * Two dates match when they fall on the same calendar day in the default time zone, whatever their
 * times of day.
 */
fun equalsDate(date1: Date, date2: Date): Boolean {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val format1 = dateFormat.format(date1)
    val format2 = dateFormat.format(date2)
    return format1 == format2
}

fun dateToWeek(date: Date): String {
    val calendar = Calendar.getInstance()
    calendar.time = date
    var week = ""
    when (calendar[Calendar.DAY_OF_WEEK]) {
        Calendar.SUNDAY -> week = "周日"

        Calendar.MONDAY -> week = "周一"

        Calendar.TUESDAY -> week = "周二"

        Calendar.WEDNESDAY -> week = "周三"

        Calendar.THURSDAY -> week = "周四"

        Calendar.FRIDAY -> week = "周五"

        Calendar.SATURDAY -> week = "周六"
    }
    return week
}

fun dayToString(date: Date, formatStr: String): String {
    return SimpleDateFormat(formatStr).format(date)
}

fun stringToLong(str: String, formatStr: String): Long {
    // A null parse result gives 0L, while text that does not fit the pattern makes parse throw.
    return SimpleDateFormat(formatStr).parse(str)?.time?: 0L
}

fun birthdayToAge(birthday: String): String {
    val birthdayDate = SimpleDateFormat("yyyy.MM.dd").parse(birthday)
    val dateNow = Calendar.getInstance()
    val dateBirth = Calendar.getInstance()
    // A birthday that does not come out as a date falls back to now, which yields an age of 0.
    dateBirth.time = birthdayDate ?: Date()
    // Example: a September birthday seen in June nine years later gives 9, then the month check
    // below lowers it to 8.
    var age = dateNow[YEAR] - dateBirth[YEAR]
    // The birthday counts once its month and day have come this year.
    if (dateNow[MONTH] - dateBirth[MONTH] < 0 ||
        (dateNow[MONTH] == dateBirth[MONTH] && dateNow[DAY_OF_MONTH] < dateBirth[DAY_OF_MONTH])) {
        age--
    }
    return "${age}岁"
}

fun yearToNum(learnTimes: String): String {
    // learnTimes is read as a year, so one four years before the current year yields "4", and
    // non-numeric text throws NumberFormatException.
    return (Calendar.getInstance()[YEAR] - learnTimes.toInt()).toString()
}

fun secToMin(second: Long): String {
    //优化显示：最小1s，不超过60为秒，否则为分钟+秒
    val secondAdjust = second.coerceAtLeast(1)
    // Example: 0 is raised to 1 and gives "1s", 60 gives "60s", and 125 gives "2m5" since 125/60
    // is 2 and 125-120 is 5.
    return if (secondAdjust > 60) {
        "${secondAdjust / 60}m${secondAdjust - secondAdjust / 60 * 60}"
    } else {
        "${secondAdjust}s"
    }
}

fun startChronTiming(cvTime: Chronometer, startTime: Long, systemTime: Long) {
    val millisUntilStart = startTime - systemTime
    // base lives on the elapsed-realtime clock, so a start 5000 ms after systemTime puts base five
    // seconds ahead of now.
    cvTime.base = SystemClock.elapsedRealtime() + millisUntilStart
    cvTime.format = "%s"
    if (millisUntilStart > 0) {
        cvTime.isCountDown = true
        cvTime.start()
        // When the countdown reaches base, the timer is restarted counting up from that same base
        // and shows time since the start.
        cvTime.setOnChronometerTickListener { ch ->
            if (ch.base <= SystemClock.elapsedRealtime()) {
                cvTime.stop()
                cvTime.isCountDown = false
                cvTime.setOnChronometerTickListener(null)
                cvTime.start()
            }
        }
    } else {
        cvTime.isCountDown = false
        cvTime.start()
    }
}
