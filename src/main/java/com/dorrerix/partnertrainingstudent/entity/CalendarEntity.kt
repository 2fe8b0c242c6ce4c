package com.dorrerix.partnertrainingstudent.entity

import java.util.ArrayList
import java.util.Date

/**
 * 日历 某年某月
 * @param date 时间
 * @param dateList 该月的数据
 */
data class CalendarEntity(
    var date: Date = Date(),
    var dateList: MutableList<CalendarDateEntity> = ArrayList()
)
