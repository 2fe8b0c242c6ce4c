/*
 * Formats a millisecond duration as mm:ss; 125000 gives 02:05, and minutes are not capped, so 100
 * minutes prints 100.
 */
@file:JvmName("CountUtilKt")

package com.dorrerix.partnertrainingstudent.utils

fun longToMins(time: Long): String {
    val minutes = time / 60 / 1000
    val seconds = (time - minutes * 60 * 1000) / 1000
    var minutesStr = minutes.toString()
    if (minutesStr.length<2) {
        minutesStr = "0$minutesStr"
    }
    var secondsStr = seconds.toString()
    if (secondsStr.length<2) {
        secondsStr = "0$secondsStr"
    }
    return "$minutesStr:$secondsStr"
}
